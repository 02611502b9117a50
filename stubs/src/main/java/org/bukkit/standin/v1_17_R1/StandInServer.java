// Stand-in for the Bukkit server, not the real one: loads the plug-ins, keeps one world and a tick scheduler, and reads console commands.
package org.bukkit.standin.v1_17_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	private record Task(long due, Runnable task) {
	}

	private final File folder;
	private final ConsoleCommandSender console;
	private final PluginManager pluginManager = new PluginManager();
	private final World world = new World();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		console = new ConsoleCommandSender(out);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.command(line);
		}
		server.stop();
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Loads each plugin.yml in the jars in plugins/ and on the class path, then enables the plug-ins.
	public void start() throws Exception {
		Bukkit.setServer(this);
		List<URL> jars = new ArrayList<>();
		File[] files = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : files == null ? new File[0] : files) {
			jars.add(jar.toURI().toURL());
		}
		ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), getClass().getClassLoader());
		// Plug-ins come from the class path as well as plugins/, with no onLoad call and no
		// ordering by depend; Bukkit loads only the jars in plugins/ and calls onLoad before
		// enabling.
		for (URL pluginYml : Collections.list(loader.getResources("plugin.yml"))) {
			try (InputStream in = pluginYml.openStream()) {
				PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().<Map<?, ?>>load(in));
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
				plugin.init(description, new File(folder, "plugins/" + description.getName()), pluginYml);
				plugins.add(plugin);
			}
		}
		plugins.forEach(pluginManager::enablePlugin);
		console.sendMessage("Done. Commands: setblock, place, redstone, piston, tick, stop");
	}

	public void stop() {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			pluginManager.disablePlugin(plugins.get(i));
		}
	}

	// Queues a task that many ticks ahead; 0 is the next tick.
	public void schedule(Runnable task, long delay) {
		tasks.add(new Task(currentTick + Math.max(1, delay), task));
	}

	/**
	 * Ticks pass only through the tick command, whereas a real server runs about twenty ticks a
	 * second by itself.
	 */
	private void tick(int count) {
		for (int i = 0; i < count; i++) {
			currentTick++;
			List<Task> due = new ArrayList<>();
			tasks.removeIf(task -> task.due() <= currentTick && due.add(task));
			due.forEach(task -> task.task().run());
		}
	}

	public void command(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "" -> {
			}
			case "setblock" -> setBlock(words);
			case "place" -> pluginManager.callEvent(new BlockPlaceEvent(setBlock(words)));
			case "redstone" -> {
				Block block = block(words, 1);
				int newCurrent = Integer.parseInt(words[5]);
				block.setPower(newCurrent);
				pluginManager.callEvent(new BlockRedstoneEvent(block, Integer.parseInt(words[4]), newCurrent));
			}
			case "piston" -> {
				BlockFace direction = BlockFace.valueOf(words[2]);
				List<Block> blocks = new ArrayList<>();
				for (int i = 3; i < words.length; i += 3) {
					blocks.add(block(words, i));
				}
				switch (words[1]) {
				// The listed blocks are never moved, whereas a real piston moves them after an
				// uncancelled event.
				case "extend" -> pluginManager.callEvent(new BlockPistonExtendEvent(blocks, direction));
				case "retract" -> pluginManager.callEvent(new BlockPistonRetractEvent(blocks, direction));
				default -> throw new IllegalArgumentException("Use piston extend or piston retract");
				}
			}
			case "tick" -> tick(Integer.parseInt(words[1]));
			default -> console.sendMessage("Unknown command " + words[0]);
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			console.sendMessage("Cannot run '" + line.trim() + "': " + e.getMessage());
		}
	}

	private Block block(String[] words, int at) {
		return world.getBlockAt(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
	}

	// setblock X Y Z MATERIAL [key=value ...]; a redstone block always gives power 15.
	private Block setBlock(String[] words) {
		Block block = block(words, 1);
		Material type = Material.valueOf(words[4]);
		StandInBlockData data = StandInBlockData.create(type);
		int power = type == Material.REDSTONE_BLOCK ? 15 : 0;
		Material record = Material.AIR;
		for (int i = 5; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			switch (pair[0]) {
			case "power" -> power = Integer.parseInt(pair[1]);
			case "disc" -> record = Material.valueOf(pair[1]);
			default -> data.set(pair[0], pair[1]);
			}
		}
		block.setType(type);
		block.setBlockData(data);
		block.setPower(power);
		block.setRecord(record);
		return block;
	}
}
