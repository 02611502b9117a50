// Stand-in for the Bukkit API, not the real one: a block position, equal by world and coordinates.
package org.bukkit;

public record Location(World world, int x, int y, int z) {
}
