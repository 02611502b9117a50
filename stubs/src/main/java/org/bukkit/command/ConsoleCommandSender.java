// Stand-in for the Bukkit API, not the real one: prints each message as a line, colour codes removed.
package org.bukkit.command;

import java.io.PrintStream;

public class ConsoleCommandSender {
	private final PrintStream out;

	public ConsoleCommandSender(PrintStream out) {
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println(message.replaceAll("\u00a7.", ""));
	}
}
