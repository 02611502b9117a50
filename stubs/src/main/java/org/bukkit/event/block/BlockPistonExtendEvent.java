// Stand-in for the Bukkit API, not the real one: a piston extends.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonExtendEvent extends BlockPistonEvent {
	public BlockPistonExtendEvent(List<Block> blocks, BlockFace direction) {
		super(blocks, direction);
	}
}
