// Stand-in for the Bukkit API, not the real one: a YAML file read and written with SnakeYAML, dotted paths into sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private final Map<Object, Object> root = new LinkedHashMap<>();
	private final Options options = new Options();

	// The stand-in keeps no defaults, so there is nothing for copyDefaults to copy.
	public static class Options {
		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	// Empty when the file is missing.
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				if (new Yaml().load(reader) instanceof Map<?, ?> map) {
					config.root.putAll(map);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public Options options() {
		return options;
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map<?, ?> section)) {
				return null;
			}
			value = section.get(key);
		}
		return value;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<Object, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<>());
			}
			section = (Map<Object, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	public void createSection(String path) {
		set(path, new LinkedHashMap<>());
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	// 0 unless the entry is a number.
	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(root));
	}
}
