// Stand-in for the Bukkit API, not the real one: the entries of a plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
	private final Map<?, ?> yaml;

	public PluginDescriptionFile(Map<?, ?> yaml) {
		this.yaml = yaml;
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	public String getPrefix() {
		return (String) yaml.get("prefix");
	}
}
