// Stand-in for the Bukkit API, not the real one: gives the running stand-in server.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.standin.v1_17_R1.StandInServer;

public final class Bukkit {
	private static StandInServer server;

	private Bukkit() {
	}

	public static StandInServer getServer() {
		return server;
	}

	public static void setServer(StandInServer server) {
		Bukkit.server = server;
	}

	public static String getBukkitVersion() {
		return "1.17-R0.1-SNAPSHOT";
	}

	public static ConsoleCommandSender getConsoleSender() {
		return server.getConsoleSender();
	}
}
