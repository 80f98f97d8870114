// Stand-in for the TabAPI plug-in: a 20 x 3 tab grid kept per player and per plug-in, and what each player's client shows.
package org.mcsg.double0negative.tabapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class TabAPI {

	private static final int ROWS = 20;
	private static final int COLUMNS = 3;

	private static final Map<Player, Map<Plugin, Integer>> priorities = new ConcurrentHashMap<Player, Map<Plugin, Integer>>();
	private static final Map<Player, Map<Plugin, String[][]>> grids = new ConcurrentHashMap<Player, Map<Plugin, String[][]>>();
	private static final Map<Player, String[][]> shown = new ConcurrentHashMap<Player, String[][]>();

	public static void setPriority(Plugin plugin, Player player, int priority) {
		priorities.computeIfAbsent(player, p -> new ConcurrentHashMap<Plugin, Integer>()).put(plugin, priority);
	}

	public static void setTabString(Plugin plugin, Player player, int row, int column, String text) {
		grids.computeIfAbsent(player, p -> new ConcurrentHashMap<Plugin, String[][]>())
				.computeIfAbsent(plugin, p -> new String[ROWS][COLUMNS])[row][column] = text;
	}

	// shows the player the grid of the plug-in with the highest priority for them
	public static void updatePlayer(Player player) {
		Map<Plugin, String[][]> playerGrids = grids.get(player);
		if (playerGrids == null) {
			return;
		}
		Map<Plugin, Integer> playerPriorities = priorities.getOrDefault(player, Map.of());
		Plugin best = null;
		for (Plugin plugin : playerGrids.keySet()) {
			if (best == null || playerPriorities.getOrDefault(plugin, 0) > playerPriorities.getOrDefault(best, 0)) {
				best = plugin;
			}
		}
		String[][] grid = new String[ROWS][];
		for (int row = 0; row < ROWS; row++) {
			grid[row] = playerGrids.get(best)[row].clone();
		}
		shown.put(player, grid);
	}

	public static void updateAll() {
		for (Player player : Bukkit.getOnlinePlayers()) {
			updatePlayer(player);
		}
	}

	// what the player's client shows, as TabAPI last sent it
	public static String[][] getShown(Player player) {
		return shown.getOrDefault(player, new String[ROWS][COLUMNS]);
	}
}
