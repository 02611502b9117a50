// Stand-in for the Bukkit API, not the real one: a task the server runs that many ticks later (0: the next tick).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTaskLater(JavaPlugin plugin, long delay) {
		Bukkit.getServer().schedule(this, delay);
	}

	// The stand-in runs asynchronous tasks on its ticks too.
	public void runTaskLaterAsynchronously(JavaPlugin plugin, long delay) {
		Bukkit.getServer().schedule(this, delay);
	}
}
