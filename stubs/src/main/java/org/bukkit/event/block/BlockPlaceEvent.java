// Stand-in for the Bukkit API, not the real one: a block has been placed.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
	private final Block placed;

	public BlockPlaceEvent(Block placed) {
		this.placed = placed;
	}

	public Block getBlockPlaced() {
		return placed;
	}

	// Nothing in the stand-in cancels events.
	public boolean isCancelled() {
		return false;
	}
}
