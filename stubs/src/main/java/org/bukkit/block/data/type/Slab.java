// Stand-in for the Bukkit API, not the real one: a slab, top, bottom or double.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Slab extends BlockData {
	Type getType();

	enum Type {
		TOP, BOTTOM, DOUBLE
	}
}
