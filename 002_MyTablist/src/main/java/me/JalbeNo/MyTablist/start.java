/*
 * Shows a configurable 20-row, 3-column tab list to every online player on a Bukkit server through
 * TabAPI, refreshed once a second. On enable, the plugin checks that both TabAPI and ProtocolLib
 * are loaded, or else it disables itself. If both are there, it fills in config defaults, creates
 * the join listener and starts the repeating refresh task. Each refresh reads every cell from the
 * config and swaps placeholders for live values. Empty cells are filled with online players' list
 * names.
 */
package me.JalbeNo.MyTablist;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcsg.double0negative.tabapi.TabAPI;

public class start extends JavaPlugin {

	/**
	 * Colored tag put in front of console messages, so they read as "[MyTablist]" in red and gold,
	 * followed by gray text.
	 */
	String prefix = ChatColor.RED + "[" + ChatColor.GOLD + "MyTablist"	+ ChatColor.RED + "]" + ChatColor.GRAY;
	/**
	 * The highest row number that has a lines section in the config; loadConfig counts it down
	 * from this starting value of 60.
	 */
	int highestLine = 60;

	// TabApi_installed()
		boolean TabApi_installed(){
			// Compares plugin names without regard to case, so a plugin named "tabapi" also counts
			// as installed.
			for (Plugin plg : Bukkit.getServer().getPluginManager().getPlugins()) {
			 if (plg.getName().equalsIgnoreCase("TabAPI")) {
			   return true;
			  }
			 }
			 return false;
			 }
		// ProtocolLib_installed()
		boolean protocollib_installed(){
			for (Plugin plg : Bukkit.getServer().getPluginManager().getPlugins()) {
			 if (plg.getName().equalsIgnoreCase("ProtocolLib")) {
			   return true;
			  }
			 }
			 return false;
			 }
	// replaceColors
	public String replaceColors(String message) {
		// Turns ampersand color codes into Minecraft section-sign codes, with any letter or digit
		// after the ampersand and in either case, so "&cHi" becomes "§cHi".
		message = message.replaceAll("(?i)&([a-z0-9])", "\u00A7$1");
		return message;
	}

	// disable
	public void onDisable() {
		// Cancels the repeating refresh started by sendalltab, along with any other task this
		// plugin scheduled.
		getServer().getScheduler().cancelTasks(this);
	}

	// enable
	public void onEnable() {
		if (TabApi_installed() == true) {
			if (protocollib_installed() == true) {
				// main code
				highestLine = 60;
				// The config must get its defaults before the refresh task starts, because sendTab
				// reads every lines.l.r key on each run.
				loadConfig();
				registerEvent();
				sendalltab();
			} else {
				// send console message if protocoll not installed
				ConsoleCommandSender console = getServer().getConsoleSender();
				console.sendMessage(prefix + ChatColor.RED+ "ProtocolLb not found! Pleas download it on http://dev.bukkit.org/server-mods/protocollib/ !");
				// Disabling here means that neither the config, the listener nor the refresh task
				// is set up.
				Bukkit.getServer().getPluginManager().disablePlugin(this);
			}
		} else {
			// send console message if TabApi not installed
			ConsoleCommandSender console = getServer().getConsoleSender();
			console.sendMessage(prefix + ChatColor.RED+ "TabAPI not found! Pleas download it on http://dev.bukkit.org/server-mods/tabapi/ !");
			Bukkit.getServer().getPluginManager().disablePlugin(this);
		}
	}

	// decl listener
	private JoinListener dpjlistener;

	// registerEvent
	private void registerEvent() {
		// The listener is given this plugin instance; the reference is kept in a field.
		dpjlistener = new JoinListener(this);
	}

	// send tab to all
	public void sendalltab() {
		// This first runs after 20 ticks and then every 20 ticks (about one second), rebuilding
		// each online player's tab list on the main server thread.
		getServer().getScheduler().scheduleSyncRepeatingTask(this,
				new Runnable() {
					public void run() {
						for (Player p : Bukkit.getOnlinePlayers()) {
							// Skips any player in the online list who reports as offline by the
							// time the loop reaches them.
							if (!p.isOnline()) {
								continue;
							}
							sendTab(p);
						}
					}
				}, 20, 20);
	}

	/**
	 * Rebuilds one player's tab grid. Config key lines.l.r maps to TabAPI row l-1 and column r-1,
	 * so lines.1.1 lands in the top-left cell.
	 */
	public void sendTab(Player p) {

		// Uses the plugin field, which holds this same instance, as the owner of the tab entries.
		TabAPI.setPriority(plugin, p, 2);
		// n is the next index into the online-player array and m is how many players have been
		// placed plus one; both go up together, so m stays n+1.
		int n = 0;
		int m = 1;
		for (int l = 1; l <= 20; l++) {
			for (int r = 1; r <= 3; r++) {
				String output = this.getConfig().getString(
						"lines." + l + "." + r);
				// The raw cell text is written first; each placeholder block below rebuilds the
				// cell from the raw config text again, so the last block that matches decides what
				// the cell shows.
				output = replaceColors(output);
				TabAPI.setTabString(plugin, p, l - 1, r - 1, output);

				// %time%

				if (this.getConfig().getString("lines." + l + "." + r)
						.contains("%time%")) {
					String output1 = this
							.getConfig()
							.getString("lines." + l + "." + r)
							.replace("%time%", time());
					output1 = replaceColors(output1);
					TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
					TabAPI.updatePlayer(p);
				}

				// %date%
				if (this.getConfig().getString("lines." + l + "." + r)
						.contains("%date%")) {
					String output1 = this
							.getConfig()
							.getString("lines." + l + "." + r)
							.replace("%date%", date());
					output1 = replaceColors(output1);
					TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
					TabAPI.updatePlayer(p);
				}

				// %day%
				if (this.getConfig().getString("lines." + l + "." + r)
						.contains("%day%")) {
					String output1 = this.getConfig()
							.getString("lines." + l + "." + r)
							.replace("%day%", day());
					output1 = replaceColors(output1);
					TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
					TabAPI.updatePlayer(p);
				}

				// %slots%
				if (this.getConfig().getString("lines." + l + "." + r)
						.contains("%slots%")) {
					String output1 = this.getConfig()
							.getString("lines." + l + "." + r)
							.replace("%slots%", slots());
					output1 = replaceColors(output1);
					TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
					TabAPI.updatePlayer(p);
				}

				// %name%
				if (this.getConfig().getString("lines." + l + "." + r)
						.contains("%name%")) {
					String output1 = this
							.getConfig()
							.getString("lines." + l + "." + r)
							.replace("%name%",
									this.getConfig().getString("settings.name"));
					output1 = replaceColors(output1);
					TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
					TabAPI.updatePlayer(p);
				}

				// auto playerlist
				if (this.getConfig().getString("lines." + l + "." + r)
						.isEmpty() && m <= this.getServer().getOnlinePlayers().length) {
					Player[] ap = getServer().getOnlinePlayers();
					Player aap = ap[n];
					n++;
					m++;
					String output1 = aap.getPlayerListName();
					output1 = replaceColors(output1);
					TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
					TabAPI.updatePlayer(p);
				}
			}
		}
		// Sends the finished grid once more, after all 60 cells are written.
		TabAPI.updatePlayer(p);
	}

	/**
	 * The formatters are static, so every instance shares them; they format the current local time
	 * on each call.
	 */
	static SimpleDateFormat dayformatter = new SimpleDateFormat("E");
	static SimpleDateFormat dateformatter = new SimpleDateFormat("dd.MM.yy");
	static SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm:ss");
	/**
	 * A 12-hour clock with an AM/PM marker, used when settings.24-hour format is false.
	 */
	static SimpleDateFormat entimeformatter = new SimpleDateFormat("hh:mm:ss a");
	private start plugin = this;

	public String slots() {
		return Bukkit.getOnlinePlayers().length
				+ "/" + Bukkit.getMaxPlayers();
	}

	public String name() {
		return Bukkit.getName();
	}

	public String day() {
		return dayformatter.format(Calendar.getInstance().getTime())
				+ ", "
				+ dateformatter.format(Calendar.getInstance().getTime());
	}

	public String date() {
		return dateformatter.format(Calendar.getInstance().getTime())
				.trim();
	}

	public String time() {
		// Reads the config flag on every call, so changing it in the loaded config takes effect on
		// the next refresh.
		if (this.getConfig().getBoolean("settings.24-hour format")) {
			return timeformatter.format(Calendar.getInstance().getTime())
					.trim();
		} else {
			return entimeformatter.format(
					Calendar.getInstance().getTime()).trim();
		}
	}

	// load config
	private void loadConfig() {

		this.getConfig()
				.options()
				.header("MyTabList by ExampleAuthor \n v1.0 \nvariables\t%time%, %date%, %day%, %slots%, %name%\nlocale: de, en");
		this.getConfig().options().copyHeader(true);
		this.getConfig().addDefault("settings.name", "Bukkitserver");
		this.getConfig().addDefault("settings.24-hour format", true);
		this.getConfig().addDefault("lines.1.1", "MyTabList v1.0");
		this.getConfig().addDefault("lines.1.2", "Created by");
		this.getConfig().addDefault("lines.1.3", "ExampleAuthor");
		this.getConfig().addDefault("lines.2.1", "");
		this.getConfig().addDefault("lines.2.2", "");
		this.getConfig().addDefault("lines.2.3", "");
		this.getConfig().addDefault("lines.3.1", "");
		this.getConfig().addDefault("lines.3.2", "");
		this.getConfig().addDefault("lines.3.3", "");
		this.getConfig().addDefault("lines.4.1", "");
		this.getConfig().addDefault("lines.4.2", "");
		this.getConfig().addDefault("lines.4.3", "");
		this.getConfig().addDefault("lines.5.1", "");
		this.getConfig().addDefault("lines.5.2", "");
		this.getConfig().addDefault("lines.5.3", "");
		this.getConfig().addDefault("lines.6.1", "");
		this.getConfig().addDefault("lines.6.2", "");
		this.getConfig().addDefault("lines.6.3", "");
		this.getConfig().addDefault("lines.7.1", "");
		this.getConfig().addDefault("lines.7.2", "");
		this.getConfig().addDefault("lines.7.3", "");
		this.getConfig().addDefault("lines.8.1", "");
		this.getConfig().addDefault("lines.8.2", "");
		this.getConfig().addDefault("lines.8.3", "");
		this.getConfig().addDefault("lines.9.1", "");
		this.getConfig().addDefault("lines.9.2", "");
		this.getConfig().addDefault("lines.9.3", "");
		this.getConfig().addDefault("lines.10.1", "");
		this.getConfig().addDefault("lines.10.2", "");
		this.getConfig().addDefault("lines.10.3", "");
		this.getConfig().addDefault("lines.11.1", "");
		this.getConfig().addDefault("lines.11.2", "");
		this.getConfig().addDefault("lines.11.3", "");
		this.getConfig().addDefault("lines.12.1", "");
		this.getConfig().addDefault("lines.12.2", "");
		this.getConfig().addDefault("lines.12.3", "");
		this.getConfig().addDefault("lines.13.1", "");
		this.getConfig().addDefault("lines.13.2", "");
		this.getConfig().addDefault("lines.13.3", "");
		this.getConfig().addDefault("lines.14.1", "");
		this.getConfig().addDefault("lines.14.2", "");
		this.getConfig().addDefault("lines.14.3", "");
		this.getConfig().addDefault("lines.15.1", "");
		this.getConfig().addDefault("lines.15.2", "");
		this.getConfig().addDefault("lines.15.3", "");
		this.getConfig().addDefault("lines.16.1", "");
		this.getConfig().addDefault("lines.16.2", "");
		this.getConfig().addDefault("lines.16.3", "");
		this.getConfig().addDefault("lines.17.1", "");
		this.getConfig().addDefault("lines.17.2", "");
		this.getConfig().addDefault("lines.17.3", "");
		this.getConfig().addDefault("lines.18.1", "");
		this.getConfig().addDefault("lines.18.2", "");
		this.getConfig().addDefault("lines.18.3", "");
		this.getConfig().addDefault("lines.19.1", "");
		this.getConfig().addDefault("lines.19.2", "");
		this.getConfig().addDefault("lines.19.3", "");
		this.getConfig().addDefault("lines.20.1", "");
		this.getConfig().addDefault("lines.20.2", "");
		this.getConfig().addDefault("lines.20.3", "");
		// copyDefaults writes each missing key into the config with its default value but keeps
		// any values the user has already set; saveConfig then writes the file, including the
		// header.
		this.getConfig().options().copyDefaults(true);
		saveConfig();

		// set variable highestLine
		String found = "no";

		// This counts highestLine down from 60 until a lines.<highestLine> section exists, leaving
		// the highest configured row, or 0 if there is none. With the default rows 1 to 20, it
		// stops at 20.
		while (found == "no") {
			// Stops at 0, so a config with no lines sections ends the loop with highestLine set to
			// 0.
			if (highestLine > 0) {
				if (this.getConfig().isSet("lines." + highestLine)) {
					found = "yes";
				} else {
					highestLine--;
				}
			} else {
				break;
			}
		}
	}
}
