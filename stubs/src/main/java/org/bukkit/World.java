// Stand-in for the Bukkit API, not the real one: blocks at integer coordinates, one object a location.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final Map<Location, Block> blocks = new HashMap<>();

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(new Location(this, x, y, z), l -> new Block(this, x, y, z));
	}
}
