/*
 * Loads config.yml from the plugin's data folder and makes sure it holds a server version entry
 * and a playing time in seconds for each music disc material. Any missing entries are filled in,
 * and the file is saved only when something changed. The constructor must run first, because it
 * writes the default config and loads the YAML that checkConfig reads and edits. checkConfig then
 * returns the disc-to-seconds map that the jukebox listener uses.
 */
package jp.lorvivik.kuril.redstonejukeboxtrigger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigHandler {
	private RedstoneJukeboxTrigger plugin;
	private File configFile;
	private YamlConfiguration configYaml;
	
	ConfigHandler(RedstoneJukeboxTrigger plugin) {
		this.plugin = plugin;
		
		File folder = plugin.getDataFolder();
		// saveDefaultConfig writes the bundled config.yml only when no file exists yet, so an
		// existing file on disk is what gets loaded below.
		plugin.saveDefaultConfig();
		plugin.getConfig().options().copyDefaults(true);
		configFile = new File(folder, "config.yml");
		configYaml = YamlConfiguration.loadConfiguration(configFile);

	}

	Map<Material, Integer> checkConfig(){
		final String timeKey = "Time";
		final String versionKey = "Version";
		// Takes the fourth dot-separated segment of the server implementation's package name; a
		// package with fewer than four segments gives the Bukkit version instead.
		String[] packageNames = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",");
		String version = packageNames.length > 3 ? packageNames[3] : Bukkit.getBukkitVersion();
		boolean save = false;
		if (!configYaml.contains(versionKey)) {
			configYaml.createSection(versionKey);
			save = true;
		}
		if (!configYaml.contains(timeKey)) {
			configYaml.createSection(timeKey);
			save = true;
		}
		// The stored version is replaced when it is missing, empty or different from the running
		// one; an equal value leaves it alone.
		boolean versionUpdate = true;
		String readVersion = configYaml.getString(versionKey);
		if (readVersion != null && !readVersion.isEmpty()) {
			if (readVersion.equals(version)) {
				versionUpdate = false;
			}
		}
		if (versionUpdate) {
			configYaml.set(versionKey, version);
			save = true;
		}
		
		Map<Material, Integer> musicTimeMap = new HashMap<>();

		for (Material m: Material.values()) {
			String materialName = m.toString();
			if (materialName.startsWith("MUSIC_DISC_")) {
				String discKey = timeKey + "." + materialName;
				if (!configYaml.contains(discKey)) {
					configYaml.createSection(discKey);
					save = true;
				}
				// A missing, zero or non-numeric entry reads as 0 and is replaced by the
				// placeholder 1000 seconds, which also makes the warning below fire until a real
				// time is set.
				int time = configYaml.getInt(discKey);

				if (time == 0) {
					time = 1000;
					configYaml.set(discKey, time);
					save = true;
				}
				if (time == 0 || time == 1000) {
					plugin.logWarn("Please set the playback time for the " + ChatColor.WHITE + materialName);
				}
				musicTimeMap.put(m, time);
			}
		}
		if (save) {
			try {
				configYaml.save(configFile);
				// Reloading after a successful save keeps the in-memory YAML equal to what was
				// written to disk.
				configYaml = YamlConfiguration.loadConfiguration(configFile);
				plugin.logDebug("config.yml have been updated.");
			} catch (IOException e) {
				plugin.logError("Failed to save the config.yml");
				e.printStackTrace();
			}
		}
		return musicTimeMap;
	}
}
