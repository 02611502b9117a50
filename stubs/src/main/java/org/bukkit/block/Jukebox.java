// Stand-in for the Bukkit API, not the real one: a jukebox's state; the console shows what it plays.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Material;

public class Jukebox {
	private final Block block;
	private Material playing;
	private boolean stopped;

	Jukebox(Block block) {
		this.block = block;
		playing = block.getRecord();
	}

	public Material getPlaying() {
		return playing;
	}

	public void setPlaying(Material record) {
		playing = record;
		stopped = false;
	}

	// Keeps the disc; the stop reaches the block with update().
	public void stopPlaying() {
		stopped = true;
	}

	// Writes the disc to the block: a stopped jukebox stops, else one holding a disc starts it.
	public boolean update() {
		block.setRecord(playing);
		if (stopped) {
			Bukkit.getConsoleSender().sendMessage("Jukebox at " + at() + " stops");
		} else if (!playing.isAir()) {
			Bukkit.getConsoleSender().sendMessage("Jukebox at " + at() + " plays " + playing);
		}
		return true;
	}

	private String at() {
		return block.getX() + " " + block.getY() + " " + block.getZ();
	}
}
