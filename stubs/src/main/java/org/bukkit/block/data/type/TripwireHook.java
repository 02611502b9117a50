// Stand-in for the Bukkit API, not the real one: a tripwire hook, facing along its line.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;

public interface TripwireHook extends Directional, Powerable {
}
