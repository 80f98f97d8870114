package me.JalbeNo.MyTablist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.PluginConsoleTest;
import org.junit.Test;

public class startTest extends PluginConsoleTest {
	
	@Test
	public void enableWritesConfigAndKeepsEditedLine() throws Exception {
		// The stub's FileConfiguration reads these integer keys back as strings, and SnakeYAML
		// quotes a string key that looks like a number, so the edited cell is expected as '5':
		// '2': Edited among the saved defaults.
		writeConfig("lines:\n  5:\n    2: Edited\n");
		start("TabAPI", "ProtocolLib");
		String saved = savedConfig();
		assertTrue(saved.startsWith("# MyTabList by ExampleAuthor \n#  v1.0 \n# variables\t%time%"));
		assertTrue(saved.contains("  '5':\n    '2': Edited\n"));}
	
	@Test
	public void refreshFillsCellsUntilDisabled() throws Exception {
		writeConfig("settings:\n  24-hour format: false\nlines:\n"
				+ "  1:\n    1: '&6%player%'\n    2: '%ping%'\n    3: '%time%'\n"
				+ "  2:\n    1: '%date%'\n    2: '%day%'\n    3: '%slots%'\n"
				+ "  3:\n    1: '&a%name%'\n");
		start("TabAPI", "ProtocolLib");
		run("join Alice 42");
		run("join Bob 7");
		// The wait lets the plug-in's repeating task run on the scheduler thread before the grid
		// is read.
		Thread.sleep(2800);
		String[] rows = run("tab Alice").split("\n");
		assertTrue(rows[0], rows[0].matches("\u00A76Alice \\| 42 \\| \\d\\d:\\d\\d:\\d\\d \\S+"));
		assertTrue(rows[1], rows[1].matches("\\d\\d\\.\\d\\d\\.\\d\\d \\| \\S+, \\d\\d\\.\\d\\d\\.\\d\\d \\| 2/20"));
		// Row 3 continues after its one set cell with the online players in join order. Row 4
		// prints as three empty cells because the server writes null cells as empty strings.
		assertEquals("\u00A7aBukkitserver | Alice | Bob", rows[2]);
		assertEquals(" |  | ", rows[3]);
		assertDisableStopsRefresh();}
	
	@Test
	public void joinShowsTabAtOnce() throws Exception {
		start("TabAPI", "ProtocolLib");
		run("join Alice");
		String[] rows = run("tab Alice").split("\n");
		// No config.yml exists before start, so these cells come from the plug-in's defaults.
		assertEquals("MyTabList v1.3 | Created by | ExampleAuthor", rows[0]);
		assertEquals("Alice |  | ", rows[1]);}
	
	@Test
	public void commandReloadsConfigOnlyWithPermission() throws Exception {
		start("TabAPI", "ProtocolLib");
		run("join Alice");
		writeConfig("lines:\n  1:\n    1: '%time%'\n");
		// Alice is not an operator, and the stub's player grants operators every permission and
		// others none. Bob's tab still showing the default first cell shows the changed file was
		// not read.
		assertTrue(run("cmd Alice mytablist").contains("[to Alice] \u00A7c[\u00A76MyTablist\u00A7c]\u00A77You don't have permissions for that command!"));
		run("join Bob");
		assertTrue(run("tab Bob").startsWith("MyTabList v1.3 |"));
		
		run("op Alice");
		assertEquals("[to Alice] \u00A76[MyTabList]Reloaded\n", run("cmd Alice mytablist"));
		run("join Carol");
		assertTrue(run("tab Carol").matches("(?s)\\d\\d:\\d\\d:\\d\\d \\| Created by \\|.*"));
		// The console sender has every permission, and its replies print without the [to NAME]
		// prefix.
		assertEquals("\u00A76[MyTabList]Reloaded\n", run("mytablist"));}
	
	@Test
	public void missingDependencyDisablesAtFirstTabBuild() throws Exception {
		assertDisabledWithout("ProtocolLb not found!", "TabAPI");
		assertDisabledWithout("TabAPI not found!", "ProtocolLib");}
	
	void assertDisabledWithout(String message, String dependency) throws Exception {
		start(dependency);
		assertTrue(enabled());
		// The plug-in stays enabled after a start with one dependency missing; only building a tab
		// on join prints the message and disables it.
		assertTrue(run("join Alice").contains(message));
		assertFalse(enabled());}
}
