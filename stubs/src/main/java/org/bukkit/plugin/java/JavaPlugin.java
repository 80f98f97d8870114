// Stand-in for the Bukkit API's JavaPlugin: a plug-in that the stand-in server loaded from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	private Server server;
	private String name;
	private File dataFolder;
	private FileConfiguration config;

	public final void init(Server server, String name) {
		this.server = server;
		this.name = name;
		this.dataFolder = new File("plugins", name);
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return server.getPluginManager().isPluginEnabled(this);
	}

	public Server getServer() {
		return server;
	}

	// read from plugins/<name>/config.yml on first use
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration(new File(dataFolder, "config.yml"));
			config.load();
		}
		return config;
	}

	public void saveConfig() {
		getConfig().save();
	}

	/**
	 * Bukkit's reloadConfig builds a new configuration, dropping added defaults and options; this
	 * stub reloads values into the same object, keeping them.
	 */
	public void reloadConfig() {
		getConfig().load();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
