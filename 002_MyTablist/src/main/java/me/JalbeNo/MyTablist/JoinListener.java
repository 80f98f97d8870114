package me.JalbeNo.MyTablist;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

	private start plugin;

	// register listener
	public JoinListener(start plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	// send tab to the joining player at once
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		plugin.sendTab(event.getPlayer());
	}
}
