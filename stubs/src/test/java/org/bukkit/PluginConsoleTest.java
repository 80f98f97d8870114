// Test helper for the parts: starts a part from its plugin.yml (target/classes) on the stand-in server and drives it through the console.
package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		server.load("target/classes");
		server.load(dependencies);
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

	// after stop, the refresh no longer puts a player who joins into Alice's tab list
	protected void assertDisableStopsRefresh() throws Exception {
		run("stop");
		run("join Carol");
		Thread.sleep(1500);
		Assert.assertFalse(run("tab Alice").contains("Carol"));
	}

	protected boolean enabled() {
		PluginManager plugins = server.getPluginManager();
		return plugins.isPluginEnabled(plugins.getPlugin("MyTablist"));
	}
}
