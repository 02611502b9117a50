// Stand-in for the Bukkit API, not the real one: the colours the plug-in uses, each as its colour code.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), DARK_GRAY('8'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
