/*
 * Fills each online player's tab list from a 20-row by 3-column grid of configured strings, using
 * TabAPI, and stops itself when TabAPI or ProtocolLib is not loaded. onEnable writes default
 * settings into the config, creates the join listener and starts a repeating main-thread task.
 * Every second the task rebuilds each player's grid through sendTab and then pushes all lists with
 * TabAPI.updateAll. sendTab reads the config on every pass, so after /mytablist reloads the file,
 * the next pass shows the new text.
 */
package me.JalbeNo.MyTablist;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcsg.double0negative.tabapi.TabAPI;

public class start extends JavaPlugin {
	
	/**
	 * Chat prefix for console and permission messages; it ends in gray, so the text after it shows
	 * gray.
	 */
	String prefix = ChatColor.RED + "[" + ChatColor.GOLD + "MyTablist" + ChatColor.RED + "]" + ChatColor.GRAY;
	/**
	 * Starts at 60; onEnable resets it, and loadConfig then counts it down to the highest numbered
	 * "lines" section present.
	 */
	int highestLine = 60;
	/**
	 * Holds the listener built in registerEvent.
	 */
	private JoinListener dpjlistener;
	/**
	 * Walks every loaded plugin and returns true on the first whose name equals "TabAPI", ignoring
	 * case; sendTab runs this check on each pass.
	 */
	boolean TabApi_installed(){
		for (Plugin plg : Bukkit.getServer().getPluginManager().getPlugins()) {
			if (plg.getName().equalsIgnoreCase("TabAPI")) {
				return true;}}
			return false;}
	
	/**
	 * Same scan as TabApi_installed, for a plugin named ProtocolLib.
	 */
	boolean protocollib_installed(){
		for (Plugin plg : Bukkit.getServer().getPluginManager().getPlugins()) {
			if (plg.getName().equalsIgnoreCase("ProtocolLib")) {
				return true;
		}}
			return false;}
	
	public String replaceColors(String message) {
		// Turns "&" plus any letter or digit into the section sign Bukkit uses for color codes,
		// ignoring case, so "&cHi" and "&CHi" both become "§cHi" and "§CHi".
		message = message.replaceAll("(?i)&([a-z0-9])", "\u00A7$1");
		return message;}
	
	/**
	 * Cancels this plugin's tasks, which stops the repeating tab refresh started in onEnable.
	 */
	public void onDisable() {
		getServer().getScheduler().cancelTasks(this);}

	public void onEnable() {
		// Reset before loadConfig, so the downward scan starts from 60 on every enable.
		highestLine = 60;
		loadConfig();
		registerEvent();
		// Runs after loadConfig so the first refresh already finds the defaults in the config.
		sendalltab();}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args){
		
		// Without the "mytablist" permission, the sender gets a message and the method returns
		// false, which makes Bukkit show the command usage.
		if (cmd.getName().equalsIgnoreCase("mytablist")){
			if (sender.hasPermission("mytablist")){
					// Only rereads the file; the repeating task applies it on its next run.
					reloadConfig();
					sender.sendMessage(ChatColor.GOLD + "[MyTabList]Reloaded");
					return true;
					}
				else sender.sendMessage(prefix + "You don't have permissions for that command!");
				}
		return false;
		}
	
	private void registerEvent() {
	     dpjlistener = new JoinListener(this);
	}

	  
	public void sendalltab() {
		// First run after 40 ticks, then every 20 ticks; at 20 ticks a second that is two seconds,
		// then once a second. Being synchronous, it runs on the server thread.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				for (final Player p : Bukkit.getOnlinePlayers()) {
					if (p.isOnline()) {
						sendTab(p);
					}
				}
				// sendTab may have disabled the plugin during this run when a dependency is
				// missing; updateAll is skipped then.
				if (isEnabled()) {
					TabAPI.updateAll();}
		}}, 40L, 20L);
	}
	 
	public void sendTab(final Player p) {
		
		if (TabApi_installed()) {
			if (protocollib_installed()) {
				// plugin is this instance, passed to TabAPI as the owner of the cells it writes.
				TabAPI.setPriority(plugin, p, 2);
				// n indexes the online-player array and m counts placed names from 1, so "m <=
				// length" allows exactly one name per online player. With 3 online, the first
				// three empty cells get players 0, 1 and 2; m then reaches 4 and later empty cells
				// stay blank.
				int n = 0;
				int m = 1;
				// Config keys are 1-based and TabAPI positions 0-based, so "lines.2.3" goes to row
				// 1, column 2.
				for (int l = 1; l <= 20; l++) {
					for (int r = 1; r <= 3; r++) {
						String output = getConfig().getString("lines." + l + "." + r);
					    output = replaceColors(output);
					    // Writes the cell's plain text first; each placeholder branch below
					    // overwrites the same cell with a substituted version.
					    TabAPI.setTabString(plugin, p, l - 1, r - 1, output);
					    
					    if (getConfig().getString("lines." + l + "." + r)
								.contains("%time%")) {
						    	String output1 = getConfig().getString("lines." + l + "." + r)
									.replace("%time%", time());
					    	output1 = replaceColors(output1);
					    	TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
						}
					    
					    if (getConfig().getString("lines." + l + "." + r)
								.contains("%date%")) {
						    	String output1 = getConfig().getString("lines." + l + "." + r)
									.replace("%date%", date());
					    	output1 = replaceColors(output1);
					    	TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
						}
					    
					    if (getConfig().getString("lines." + l + "." + r)
								.contains("%day%")) {
						    	String output1 = getConfig().getString("lines." + l + "." + r)
									.replace("%day%", day());
					    	output1 = replaceColors(output1);
					    	TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
						}
					      
					    if (getConfig().getString("lines." + l + "." + r)
								.contains("%slots%")) {
						    	String output1 = getConfig().getString("lines." + l + "." + r)
									.replace("%slots%", slots());
					    	output1 = replaceColors(output1);
					    	TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
						}
					    
					    if (getConfig().getString("lines." + l + "." + r)
								.contains("%name%")) {
						    	String output1 = getConfig().getString("lines." + l + "." + r)
									.replace("%name%", getConfig().getString("settings.name"));
					    	output1 = replaceColors(output1);
					    	TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
						}
					      
					    if (getConfig().getString("lines." + l + "." + r)
								.contains("%player%")) {
						    	String output1 = getConfig().getString("lines." + l + "." + r)
									.replace("%player%", p.getPlayerListName());
					    	output1 = replaceColors(output1);
					    	TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
						}
					    
					    if (getConfig().getString("lines." + l + "." + r)
								.contains("%ping%")) {
						    	String output1 = getConfig().getString("lines." + l + "." + r)
									.replace("%ping%", String.valueOf(((CraftPlayer)p).getHandle().ping));
					    	output1 = replaceColors(output1);
					    	TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
						}
					    
					    // empty cells are filled with the online players, one per cell
					    if ((getConfig().getString("lines." + l + "." + r))
								.isEmpty() && (m <= getServer().getOnlinePlayers().length)) {
					      // Reached only for cells whose configured text is empty; they take the
					      // next online player's list name in array order.
					      Player[] ap = getServer().getOnlinePlayers();
					      Player aap = ap[(n++)];
					      m++;
					      String output1 = aap.getPlayerListName();
					      
					      output1 = replaceColors(output1);
					      TabAPI.setTabString(plugin, p, l - 1, r - 1, output1);
					    }
					}
				}
				// Sends this player's finished grid to the client.
				TabAPI.updatePlayer(p);
			} else {
				ConsoleCommandSender console = getServer().getConsoleSender();	
				console.sendMessage(prefix + ChatColor.RED + "ProtocolLb not found! Pleas download it on http://dev.bukkit.org/server-mods/protocollib/ !");
		        // Disabling runs onDisable, which cancels the repeating task, so refreshing stops
		        // until the plugin is enabled again.
		        Bukkit.getServer().getPluginManager().disablePlugin(this);
			}
			} else {
				ConsoleCommandSender console = getServer().getConsoleSender();	
				console.sendMessage(prefix + ChatColor.RED + "TabAPI not found! Pleas download it on http://dev.bukkit.org/server-mods/tabapi/ !");
		        Bukkit.getServer().getPluginManager().disablePlugin(this);
			}
	}
	
	/**
	 * Shared by every call; "E" gives the abbreviated weekday name in the default locale.
	 */
	static SimpleDateFormat dayformatter = new SimpleDateFormat("E");
	static SimpleDateFormat dateformatter = new SimpleDateFormat("dd.MM.yy");
	static SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm:ss");
	static SimpleDateFormat entimeformatter = new SimpleDateFormat("hh:mm:ss a");

	/**
	 * Field initializer that stores this instance in plugin, passed to TabAPI calls as the owning
	 * plugin.
	 */
	private start plugin = this;
	
	    	public String slots() { 
	    		// Online count over maximum slots, for example "5/20".
	    		return Bukkit.getOnlinePlayers().length + "/" + Bukkit.getMaxPlayers(); }
	    	
	        public String name() { 
	    		return Bukkit.getName(); }
	        
	        public String day() {
	        	// Weekday abbreviation, a comma, then the date as dd.MM.yy.
	        	return dayformatter.format(Calendar.getInstance().getTime()) + ", "+ dateformatter.format(Calendar.getInstance().getTime()); }
	        
	        public String date() {
	        	return dateformatter.format(Calendar.getInstance().getTime()).trim(); }
	        
	        public String time() {
	        	// The setting true gives 24-hour "HH:mm:ss"; false gives 12-hour time with an
	        	// AM/PM marker.
	        	if (getConfig().getBoolean("settings.24-hour format")) {
	        	return timeformatter.format(Calendar.getInstance().getTime()).trim();
	        	}
	        	
	        	else {
	        	return entimeformatter.format(Calendar.getInstance().getTime()).trim();
	        	}}
	 
	            private void loadConfig() {
	            // The header lists the placeholders sendTab replaces; copyHeader(true) writes it
	            // at the top of the saved file.
	            getConfig().options().header("MyTabList by ExampleAuthor \n v1.0 \nvariables	%time%, %date%, %day%, %slots%, %name%, %player%, %ping%\nlocale: de, en");
				getConfig().options().copyHeader(true);
				
	            // addDefault with copyDefaults(true) fills only keys missing from the file and
	            // keeps values the admin already set; saveConfig then writes the merged result.
	            getConfig().addDefault("settings.name", "Bukkitserver");
	            getConfig().addDefault("settings.24-hour format", true);
	            getConfig().addDefault("lines.1.1", "MyTabList v1.3");
	            getConfig().addDefault("lines.1.2", "Created by");
	            getConfig().addDefault("lines.1.3", "ExampleAuthor");
	            // Empty cells are left for sendTab to fill with online player names.
	            getConfig().addDefault("lines.2.1", "");
	            getConfig().addDefault("lines.2.2", "");
	            getConfig().addDefault("lines.2.3", "");
	            getConfig().addDefault("lines.3.1", "");
	            getConfig().addDefault("lines.3.2", "");
	            getConfig().addDefault("lines.3.3", "");
	            getConfig().addDefault("lines.4.1", "");
	            getConfig().addDefault("lines.4.2", "");
	            getConfig().addDefault("lines.4.3", "");
	            getConfig().addDefault("lines.5.1", "");
	            getConfig().addDefault("lines.5.2", "");
	            getConfig().addDefault("lines.5.3", "");
	            getConfig().addDefault("lines.6.1", "");
	            getConfig().addDefault("lines.6.2", "");
	            getConfig().addDefault("lines.6.3", "");
	            getConfig().addDefault("lines.7.1", "");
	            getConfig().addDefault("lines.7.2", "");
	            getConfig().addDefault("lines.7.3", "");
	            getConfig().addDefault("lines.8.1", "");
	            getConfig().addDefault("lines.8.2", "");
	            getConfig().addDefault("lines.8.3", "");
	            getConfig().addDefault("lines.9.1", "");
	            getConfig().addDefault("lines.9.2", "");
	            getConfig().addDefault("lines.9.3", "");
	            getConfig().addDefault("lines.10.1", "");
	            getConfig().addDefault("lines.10.2", "");
	            getConfig().addDefault("lines.10.3", "");
	            getConfig().addDefault("lines.11.1", "");
	            getConfig().addDefault("lines.11.2", "");
	            getConfig().addDefault("lines.11.3", "");
	            getConfig().addDefault("lines.12.1", "");
	            getConfig().addDefault("lines.12.2", "");
	            getConfig().addDefault("lines.12.3", "");
	            getConfig().addDefault("lines.13.1", "");
	            getConfig().addDefault("lines.13.2", "");
	            getConfig().addDefault("lines.13.3", "");
	            getConfig().addDefault("lines.14.1", "");
	            getConfig().addDefault("lines.14.2", "");
	            getConfig().addDefault("lines.14.3", "");
	            getConfig().addDefault("lines.15.1", "");
	            getConfig().addDefault("lines.15.2", "");
	            getConfig().addDefault("lines.15.3", "");
	            getConfig().addDefault("lines.16.1", "");
	            getConfig().addDefault("lines.16.2", "");
	            getConfig().addDefault("lines.16.3", "");
	            getConfig().addDefault("lines.17.1", "");
	            getConfig().addDefault("lines.17.2", "");
	            getConfig().addDefault("lines.17.3", "");
	            getConfig().addDefault("lines.18.1", "");
	            getConfig().addDefault("lines.18.2", "");
	            getConfig().addDefault("lines.18.3", "");
	            getConfig().addDefault("lines.19.1", "");
	            getConfig().addDefault("lines.19.2", "");
	            getConfig().addDefault("lines.19.3", "");
	            getConfig().addDefault("lines.20.1", "");
	            getConfig().addDefault("lines.20.2", "");
	            getConfig().addDefault("lines.20.3", "");
	            getConfig().options().copyDefaults(true);
	            saveConfig();
	            // count highestLine down to the highest line number that is set in the config
	            String found = "no";
	          // Stops at the first highestLine where "lines.<highestLine>" is set. With the defaults,
	          // lines 60 down to 21 are absent, so it ends at 20. If nothing is set, it ends at 0.
	          while ((found == "no") && (highestLine > 0)) {
	            if (getConfig().isSet("lines." + highestLine)) {
	              found = "yes";
	            }else{
	              highestLine -= 1;
	            }
	          }
	          }
	

	}
