// Stand-in for the Bukkit API, not the real one: the state of a block that holds more than its data.
package org.bukkit.block;

public interface TileState {
}
