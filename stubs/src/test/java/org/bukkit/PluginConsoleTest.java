// Test helper for the parts: starts a part from its plugin.yml (target/classes) on the stand-in server and drives it through the console.
package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.PluginManager;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

public abstract class PluginConsoleTest {

	protected final ByteArrayOutputStream output = new ByteArrayOutputStream();
	protected final File config = new File("plugins/MyTablist/config.yml");
	protected Server server;

	@Before
	public void deleteConfig() {
		config.delete();
	}

	@After
	public void stop() {
		if (server != null) {
			server.console("stop");
		}
	}

	protected void start(String... dependencies) throws Exception {
		server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
		String[] args = new String[dependencies.length + 1];
		args[0] = "target/classes";
		System.arraycopy(dependencies, 0, args, 1, dependencies.length);
		server.load(args);
	}

	// runs a console line and gives what it printed
	protected String run(String line) {
		output.reset();
		server.console(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	protected void writeConfig(String yaml) throws Exception {
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), yaml);
	}

	// the saved config.yml, which holds the 60 keys lines.1.1 to lines.20.3
	protected String savedConfig() throws Exception {
		String saved = Files.readString(config.toPath());
		Assert.assertEquals(60, saved.split("\n    '\\d+': ").length - 1);
		return saved;
	}

	// once the plug-in is disabled, its refresh no longer puts a player who joins into Alice's tab list, while
	// another plug-in's task keeps running
	protected void assertDisableStopsRefresh() throws Exception {
		PluginManager plugins = server.getPluginManager();
		AtomicInteger runs = new AtomicInteger();
		server.getScheduler().scheduleSyncRepeatingTask(plugins.getPlugin("TabAPI"), runs::incrementAndGet, 1, 1);
		synchronized (server) {
			plugins.disablePlugin(plugins.getPlugin("MyTablist"));
		}
		int before = runs.get();
		run("join Carol");
		Thread.sleep(1500);
		Assert.assertFalse(run("tab Alice").contains("Carol"));
		Assert.assertTrue(runs.get() > before);
	}

	protected boolean enabled() {
		PluginManager plugins = server.getPluginManager();
		return plugins.isPluginEnabled(plugins.getPlugin("MyTablist"));
	}
}
