package me.JalbeNo.MyTablist;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {
	
	private start plugin;
	
	/**
	 * Registers this listener with the server for the given plugin.
	 */
	public JoinListener(start plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);}
	
	/**
	 * Sends the joining player the tab list at once, rather than at the next refresh.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		plugin.sendTab(event.getPlayer());}
}
