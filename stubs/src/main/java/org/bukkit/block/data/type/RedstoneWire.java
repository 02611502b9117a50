// Stand-in for the Bukkit API, not the real one: redstone wire and its connection on each side.
package org.bukkit.block.data.type;

import java.util.Set;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface RedstoneWire extends BlockData {
	Set<BlockFace> getAllowedFaces();

	Connection getFace(BlockFace face);

	enum Connection {
		SIDE, UP, NONE
	}
}
