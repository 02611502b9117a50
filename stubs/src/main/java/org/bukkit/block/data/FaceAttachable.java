// Stand-in for the Bukkit API, not the real one: block data attached to a floor, wall or ceiling.
package org.bukkit.block.data;

public interface FaceAttachable extends BlockData {
	AttachedFace getAttachedFace();

	enum AttachedFace {
		FLOOR, WALL, CEILING
	}
}
