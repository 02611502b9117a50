// Test helper: the stand-in server under a package name without a version segment.
package org.bukkit.standin;

import java.io.File;
import java.io.PrintStream;

import org.bukkit.standin.v1_17_R1.StandInServer;

public class UnversionedServer extends StandInServer {
	public UnversionedServer(File folder, PrintStream out) {
		super(folder, out);
	}
}
