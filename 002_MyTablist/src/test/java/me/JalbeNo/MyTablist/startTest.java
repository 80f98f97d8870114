package me.JalbeNo.MyTablist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.PluginConsoleTest;
import org.junit.Test;

public class startTest extends PluginConsoleTest {

	@Test
	public void enableWritesConfigAndKeepsEditedLine() throws Exception {
		writeConfig("settings:\n  name: Edited\n");
		start("TabAPI", "ProtocolLib");
		String saved = savedConfig();
		assertTrue(saved.startsWith("# MyTabList by ExampleAuthor \n#  v1.0 \n# variables\t%time%, %date%, %day%, %slots%, %name%\n"));
		// The edited name survives the save, and the missing 24-hour format default is added after
		// it, because defaults are merged only into keys the file lacks.
		assertTrue(saved.contains("settings:\n  name: Edited\n  24-hour format: true\n"));
	}

	@Test
	public void refreshFillsCellsUntilDisabled() throws Exception {
		writeConfig("settings:\n  24-hour format: false\nlines:\n"
				+ "  1:\n    1: '&6%time%'\n    2: '%date%'\n    3: '%day%'\n"
				+ "  2:\n    1: '%slots%'\n    2: '&a%name%'\n");
		start("TabAPI", "ProtocolLib");
		run("join Alice");
		run("join Bob");
		// The wait lets the plug-in's repeating task run before the grid is read.
		Thread.sleep(1800);
		String[] rows = run("tab Alice").split("\n");
		assertTrue(rows[0], rows[0].matches("\u00A76\\d\\d:\\d\\d:\\d\\d \\S+ \\| \\d\\d\\.\\d\\d\\.\\d\\d \\| \\S+, \\d\\d\\.\\d\\d\\.\\d\\d"));
		// Cells run on across rows: %slots% reads 2/20 for two joined players against the stub's
		// maximum of 20, then comes the name cell, then the players in join order.
		assertEquals("2/20 | \u00A7aBukkitserver | Alice", rows[1]);
		assertEquals("Bob |  | ", rows[2]);
		assertDisableStopsRefresh();
	}

	@Test
	public void joinShowsTabAtOnce() throws Exception {
		writeConfig("lines:\n  1:\n    1: '%time%'\n");
		start("TabAPI", "ProtocolLib");
		run("join Alice");
		String[] rows = run("tab Alice").split("\n");
		// Only lines.1.1 is set in the file, so the other cells of row 1 fall back to the
		// plug-in's defaults.
		assertTrue(rows[0], rows[0].matches("\\d\\d:\\d\\d:\\d\\d \\| Created by \\| ExampleAuthor"));
		assertEquals("Alice |  | ", rows[1]);
	}

	@Test
	public void missingDependencyDisablesAtEnable() throws Exception {
		assertDisabledWithout("ProtocolLb not found!", "TabAPI");
		assertDisabledWithout("TabAPI not found!", "ProtocolLib");
	}

	private void assertDisabledWithout(String message, String dependency) throws Exception {
		start(dependency);
		assertTrue(output.toString().contains(message));
		assertFalse(enabled());
		// A missing dependency stops the plug-in before it saves any config.
		assertFalse(config.exists());
	}
}
