// Stand-in for the Bukkit API, not the real one: a piston moves blocks in a direction.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;

public abstract class BlockPistonEvent extends Event {
	private final List<Block> blocks;
	private final BlockFace direction;

	protected BlockPistonEvent(List<Block> blocks, BlockFace direction) {
		this.blocks = blocks;
		this.direction = direction;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public BlockFace getDirection() {
		return direction;
	}

	// Nothing in the stand-in cancels events.
	public boolean isCancelled() {
		return false;
	}
}
