/*
 * Runs the plug-in end to end: each test feeds console commands to a new server through run, then
 * checks the printed text and the files under plugins/RedstoneJukeboxTrigger. Jukebox results show
 * up as lines such as "Jukebox at 0 64 0 plays MUSIC_DISC_CAT", printed when a jukebox state is
 * updated. Tests that call run twice share only what stays on disk, such as config.yml.
 */
package jp.lorvivik.kuril.redstonejukeboxtrigger;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.bukkit.standin.UnversionedServer;
import org.bukkit.standin.v1_17_R1.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder; it loads the plug-in from the class path
 * through plugin.yml and is driven with console commands.
 */
class RedstoneJukeboxTriggerTest {
	@TempDir
	Path dir;

	private String run(String... commands) throws Exception {
		return run(StandInServer::new, commands);
	}

	// Runs the commands ("sleep MS" waits, "--" prints a separator), stops the server and returns what it printed.
	private String run(BiFunction<File, PrintStream, StandInServer> newServer, String... commands) throws Exception {
		// The stream flushes on every println, so plug-in messages and the separators written
		// straight to out appear in command order.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StandInServer server = newServer.apply(dir.toFile(), new PrintStream(out, true, UTF_8));
		server.start();
		for (String command : commands) {
			if (command.startsWith("sleep ")) {
				Thread.sleep(Long.parseLong(command.substring(6)));
			} else if (command.equals("--")) {
				// This goes to the buffer rather than through the console, so callers can split
				// the output on "--\n" into one part per stretch of commands.
				out.write("--\n".getBytes(UTF_8));
			} else {
				server.command(command);
			}
		}
		// Stopping disables the plug-in, so its disable message is part of the returned text.
		server.stop();
		return out.toString(UTF_8);
	}

	private Path data(String name) {
		return dir.resolve("plugins/RedstoneJukeboxTrigger").resolve(name);
	}

	/**
	 * Counts regex matches: the -1 limit keeps trailing empty pieces, so "x--y--" split on "--"
	 * gives three pieces and a count of 2.
	 */
	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	void enableAndDisable() throws Exception {
		String out = run();
		assertTrue(out.contains("[RedstoneJukeboxTrigger] RedstoneJukeboxTrigger version 1.0 is Enabled!"), out);
		assertEquals(1, count(out, "Disabling RedstoneJukeboxTrigger"), out);
	}

	@Test
	void configKeepsUserTimesAndRestoresMissingDiscs() throws Exception {
		assertFalse(run().contains("Please set"));
		String config = Files.readString(data("config.yml"));
		assertTrue(config.contains("Version: v1_17_R1") && config.contains("MUSIC_DISC_CAT: 185"), config);
		Files.writeString(data("config.yml"), config.replace("MUSIC_DISC_CAT: 185", "MUSIC_DISC_CAT: 100").replace("  MUSIC_DISC_WARD: 251\n", ""));
		String out = run();
		assertEquals(1, count(out, "Please set"), out);
		assertTrue(out.contains("Please set the playback time for the MUSIC_DISC_WARD"), out);
		config = Files.readString(data("config.yml"));
		// The missing disc comes back with 1000, while CAT keeps the user's 100 rather than the
		// default 185.
		assertTrue(config.contains("MUSIC_DISC_WARD: 1000") && config.contains("MUSIC_DISC_CAT: 100"), config);
		// A server package without a version segment.
		Files.delete(data("config.yml"));
		// With no version segment in the server's package, the Version entry falls back to the
		// string from Bukkit.getBukkitVersion.
		run(UnversionedServer::new);
		config = Files.readString(data("config.yml"));
		assertTrue(config.contains("Version: 1.17-R0.1-SNAPSHOT") && config.contains("MUSIC_DISC_CAT: 185"), config);
	}

	@Test
	void recordsFromAssets() throws Exception {
		Path assets = data("assets");
		Files.createDirectories(assets.resolve("objects/ab"));
		Files.createDirectories(assets.resolve("objects/cd"));
		Files.createDirectories(assets.resolve("objects/ef"));
		// Objects sit under objects/<first two characters of the hash>/<hash>, the layout the
		// index below refers to.
		Files.write(assets.resolve("objects/ab/ab01"), new byte[] { 1, 2, 3 });
		Files.write(assets.resolve("objects/cd/cd02"), new byte[] { 4, 5 });
		Files.write(assets.resolve("objects/ef/ef03"), new byte[] { 6 });
		// Without indexes nothing is copied and the records folder is not created.
		assertTrue(run().contains("The indexes folder does not exist."));
		assertFalse(Files.exists(data("records")));

		Files.createDirectories(assets.resolve("indexes"));
		// Only entries under minecraft/sounds/records are copied, each named by its last path
		// part, so the menu music is left out.
		Files.writeString(assets.resolve("indexes/1.17.json"), "{\"objects\": {"
				+ "\"minecraft/sounds/records/cat.ogg\": {\"hash\": \"ab01\"},"
				+ "\"minecraft/sounds/records/ward.ogg\": {\"hash\": \"cd02\"},"
				+ "\"minecraft/sounds/music/menu.ogg\": {\"hash\": \"ef03\"}}}");
		run();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(data("records/cat.ogg")));
		assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(data("records/ward.ogg")));
		assertEquals(2, data("records").toFile().list().length);
		assertTrue(Files.isDirectory(data("assets(No problem to delete it)")) && !Files.exists(assets));
	}

	@Test
	void restartOnRedstoneSignal() throws Exception {
		// Creates the data folder so that a config with a one-unit CAT time can be written before
		// the plug-in first starts.
		Files.createDirectories(data(""));
		Files.writeString(data("config.yml"), "Time:\n  MUSIC_DISC_CAT: 1\n");
		// "redstone X Y Z OLD NEW" sets the lever's power and fires the event. The jukebox at 0 64
		// 5 has no disc, and the lever at 0 64 10 falls from 15 to 7, so only 0 64 0 plays. The
		// sleep passes no ticks, because ticks move only on the tick command.
		String[] parts = run("setblock 0 64 0 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 1 64 0 LEVER facing=EAST face=WALL",
				"setblock 0 64 5 JUKEBOX", "setblock 1 64 5 LEVER facing=EAST face=WALL",
				"setblock 0 64 10 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 1 64 10 LEVER facing=EAST face=WALL",
				"redstone 1 64 5 0 15", "redstone 1 64 10 15 7", "redstone 1 64 0 0 15", "tick 1",
				// CAT's time has run out, but the lever is switched again within the skip ticks.
				"sleep 2100", "redstone 1 64 0 0 15", "tick 21", "--",
				"redstone 1 64 0 0 15", "tick 21", "--",
				// Past the skip ticks, but CAT was restarted just now.
				"redstone 1 64 0 0 15", "tick 1").split("--\n");
		// There is exactly one play in the first part: the switch after the sleep lands inside the
		// skip ticks and is ignored.
		assertEquals(1, count(parts[0], "Jukebox at 0 64 0 plays MUSIC_DISC_CAT"), parts[0]);
		assertFalse(parts[0].contains("Jukebox at 0 64 5") || parts[0].contains("Jukebox at 0 64 10"), parts[0]);
		assertTrue(parts[1].contains("Jukebox at 0 64 0 plays"), parts[1]);
		assertFalse(parts[2].contains("Jukebox at"), parts[2]);
	}

	@Test
	void restartOnPlacedBlock() throws Exception {
		// The redstone block gets power 15 from setblock, and the place command fires a
		// BlockPlaceEvent for it beside the jukebox.
		String out = run("setblock 0 64 0 JUKEBOX disc=MUSIC_DISC_CAT", "place 1 64 0 REDSTONE_BLOCK", "tick 1");
		assertTrue(out.contains("Jukebox at 0 64 0 plays MUSIC_DISC_CAT"), out);
	}

	@Test
	void restartOnPiston() throws Exception {
		// The moved block stays where it was, so the jukebox is not powered.
		String out = run("setblock 3 64 0 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 1 64 0 REDSTONE_BLOCK",
				"setblock 3 64 5 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 1 64 5 STONE power=15",
				"piston extend EAST 1 64 0 1 64 5");
		// Only the redstone block, whose new place at 2 64 0 is beside the jukebox, powers it;
		// stone given power by setblock carries none.
		assertTrue(out.contains("Jukebox at 3 64 0 plays"), out);
		assertFalse(out.contains("Jukebox at 3 64 5"), out);
	}

	@Test
	void sourcesFindTheirJukebox() throws Exception {
		// The sources are a button on powered stone, a button on unpowered stone, a plate on the
		// jukebox, wire connected only east with the jukebox west of it, and a tripwire line whose
		// far hook has the jukebox behind it.
		String out = run(
				// A button on a stone block that the button powers, and on an unpowered one.
				"setblock 0 64 0 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 1 64 0 STONE power=15",
				"setblock 2 64 0 STONE_BUTTON facing=EAST face=WALL", "redstone 2 64 0 0 15",
				"setblock 0 64 5 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 1 64 5 STONE",
				"setblock 2 64 5 STONE_BUTTON facing=EAST face=WALL", "redstone 2 64 5 0 15",
				"setblock 0 64 10 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 0 65 10 STONE_PRESSURE_PLATE",
				"redstone 0 65 10 0 15",
				"setblock 0 64 15 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 1 64 15 REDSTONE_WIRE east=SIDE",
				"redstone 1 64 15 0 15",
				"setblock 0 64 20 TRIPWIRE_HOOK facing=EAST", "setblock 1 64 20 TRIPWIRE", "setblock 2 64 20 TRIPWIRE",
				"setblock 3 64 20 TRIPWIRE_HOOK facing=WEST power=15", "setblock 4 64 20 JUKEBOX disc=MUSIC_DISC_CAT",
				"redstone 0 64 20 0 15", "tick 1");
		for (String at : new String[] { "0 64 0", "0 64 10", "0 64 15", "4 64 20" }) {
			assertTrue(out.contains("Jukebox at " + at + " plays"), at + "\n" + out);
		}
		assertFalse(out.contains("Jukebox at 0 64 5"), out);
	}

	@Test
	void torchPowerStopsAtInsulators() throws Exception {
		// Glass carries no torch power up, stone does, and a bottom slab does not; after 1500
		// ticks the slab is made double and the torch is placed again.
		String out = run("setblock 0 65 0 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 0 64 0 GLASS power=15",
				"place 0 63 0 REDSTONE_TORCH",
				"setblock 0 65 5 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 0 64 5 STONE power=15",
				"place 0 63 5 REDSTONE_TORCH",
				"setblock 0 65 10 JUKEBOX disc=MUSIC_DISC_CAT", "setblock 0 64 10 STONE_SLAB power=15",
				"place 0 63 10 REDSTONE_TORCH", "tick 1500",
				"setblock 0 64 10 STONE_SLAB type=DOUBLE power=15", "place 0 63 10 REDSTONE_TORCH", "tick 1");
		assertFalse(out.contains("Jukebox at 0 65 0"), out);
		assertTrue(out.contains("Jukebox at 0 65 5 plays"), out);
		// The single play at 0 65 10 comes from the double slab only, none from the bottom slab.
		assertEquals(1, count(out, "Jukebox at 0 65 10 plays"), out);
	}
}
