// Stand-in for the Bukkit server, not the real one: block data by material, set from the console's key=value words.
package org.bukkit.standin.v1_17_R1;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable.AttachedFace;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.block.data.type.RedstoneWire.Connection;
import org.bukkit.block.data.type.Slab;
import org.bukkit.block.data.type.Switch;
import org.bukkit.block.data.type.TripwireHook;

class StandInBlockData implements BlockData {
	private BlockFace facing = BlockFace.NORTH;
	private AttachedFace attachedFace = AttachedFace.WALL;
	private Slab.Type type = Slab.Type.BOTTOM;
	private final Map<BlockFace, Connection> connections = new EnumMap<>(BlockFace.class);

	static StandInBlockData create(Material material) {
		String name = material.name();
		if (material == Material.LEVER || name.endsWith("_BUTTON")) {
			return new SwitchData();
		} else if (material == Material.TRIPWIRE_HOOK) {
			return new HookData();
		} else if (material == Material.REDSTONE_WALL_TORCH) {
			return new DirectionalData();
		} else if (material == Material.REDSTONE_WIRE) {
			return new WireData();
		} else if (name.endsWith("_SLAB")) {
			return new SlabData();
		} else if (name.endsWith("PRESSURE_PLATE") || material == Material.DETECTOR_RAIL) {
			return new PowerableData();
		}
		// Any other material gets data with no block-data interface, whereas in Bukkit a redstone
		// torch's data is Lightable.
		return new StandInBlockData();
	}

	void set(String key, String value) {
		switch (key) {
		case "facing" -> facing = BlockFace.valueOf(value);
		case "face" -> attachedFace = AttachedFace.valueOf(value);
		case "type" -> type = Slab.Type.valueOf(value);
		// Every key is accepted for every material, unlike Bukkit, which rejects a property the
		// block does not have.
		case "north", "south", "east", "west" -> connections.put(BlockFace.valueOf(key.toUpperCase()), Connection.valueOf(value));
		default -> throw new IllegalArgumentException("Unknown key " + key);
		}
	}

	public BlockFace getFacing() {
		return facing;
	}

	public AttachedFace getAttachedFace() {
		return attachedFace;
	}

	public Slab.Type getType() {
		return type;
	}

	public Set<BlockFace> getAllowedFaces() {
		return EnumSet.of(BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST);
	}

	public Connection getFace(BlockFace face) {
		return connections.getOrDefault(face, Connection.NONE);
	}

	static class SwitchData extends StandInBlockData implements Switch {
	}

	static class HookData extends StandInBlockData implements TripwireHook {
	}

	static class DirectionalData extends StandInBlockData implements Directional {
	}

	static class WireData extends StandInBlockData implements RedstoneWire {
	}

	static class SlabData extends StandInBlockData implements Slab {
	}

	static class PowerableData extends StandInBlockData implements Powerable {
	}
}
