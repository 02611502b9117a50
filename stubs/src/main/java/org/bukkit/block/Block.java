// Stand-in for the Bukkit API, not the real one: a block with a type, block data, its own power and a jukebox's disc.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private BlockData data = new BlockData() {
	};
	private int power;
	private Material record = Material.AIR;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public BlockData getBlockData() {
		return data;
	}

	public void setBlockData(BlockData data) {
		this.data = data;
	}

	// Power and disc are set by the stand-in's console.
	public void setPower(int power) {
		this.power = power;
	}

	public void setRecord(Material record) {
		this.record = record;
	}

	Material getRecord() {
		return record;
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	// The highest power of this block and its six neighbours.
	public int getBlockPower() {
		int max = power;
		for (BlockFace face : BlockFace.values()) {
			max = Math.max(max, getRelative(face).power);
		}
		return max;
	}

	public boolean isBlockIndirectlyPowered() {
		return getBlockPower() > 0;
	}

	// Only a jukebox has a state in the stand-in.
	public Jukebox getState() {
		return type == Material.JUKEBOX ? new Jukebox(this) : null;
	}
}
