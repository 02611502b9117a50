// Stand-in for the Bukkit API, not the real one: block data of a block that is switched by redstone.
package org.bukkit.block.data;

public interface Powerable extends BlockData {
}
