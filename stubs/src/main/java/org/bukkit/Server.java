// Stand-in for the Bukkit API's Server, and a small stand-in Bukkit server with a console that starts plug-ins.
// java -jar stubs.jar ARG...: each ARG is a plug-in jar or classes folder, loaded by its plugin.yml, or a bare
// name (TabAPI, ProtocolLib) that installs a dependency stand-in under that name. Console lines:
// join NAME [PING], op NAME, cmd NAME LABEL [ARGS...], tab NAME, stop, or a plug-in's command LABEL [ARGS...] run as the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.mcsg.double0negative.tabapi.TabAPI;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private static final String USAGE = "Console: join NAME [PING] | op NAME | cmd NAME LABEL [ARGS...] | tab NAME | stop | LABEL [ARGS...]";

	private final PrintStream out;
	private final ConsoleCommandSender console;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<Player> players = new CopyOnWriteArrayList<Player>();
	private final Set<String> operators = ConcurrentHashMap.newKeySet();
	// command label from a plugin.yml, to its plug-in and its usage
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, Object> usages = new HashMap<String, Object>();

	public Server(PrintStream out) {
		this.out = out;
		this.console = new ConsoleCommandSender(out);
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		server.load(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.console(line)) {
		}
		server.console("stop");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Player[] getOnlinePlayers() {
		return players.toArray(new Player[0]);
	}

	public int getMaxPlayers() {
		return 20;
	}

	public String getName() {
		return "Bukkit stand-in";
	}

	// loads every plug-in first, then enables each in the given order
	public synchronized void load(String... args) throws Exception {
		for (String arg : args) {
			File file = new File(arg);
			pluginManager.addPlugin(file.exists() ? loadPlugin(file) : (Plugin) () -> arg);
		}
		for (Plugin plugin : pluginManager.getPlugins()) {
			pluginManager.enablePlugin(plugin);
		}
	}

	@SuppressWarnings("unchecked")
	private JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, Server.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, (String) description.get("name"));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			commands.put(command.getKey().toLowerCase(), plugin);
			usages.put(command.getKey().toLowerCase(), command.getValue() == null ? null : command.getValue().get("usage"));
		}
		return plugin;
	}

	// runs one console line, never beside a scheduled task; false once the server stops
	public synchronized boolean console(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "join":
				Player player = new CraftPlayer(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0, operators, out);
				players.add(player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
				break;
			case "op":
				operators.add(words[1]);
				break;
			case "cmd":
				command(player(words[1]), words[2].toLowerCase(), Arrays.copyOfRange(words, 3, words.length));
				break;
			case "tab":
				for (String[] row : TabAPI.getShown(player(words[1]))) {
					out.println(String.join(" | ", Arrays.stream(row).map(cell -> cell == null ? "" : cell).toArray(String[]::new)));
				}
				break;
			case "stop":
				for (Plugin plugin : pluginManager.getPlugins()) {
					pluginManager.disablePlugin(plugin);
				}
				return false;
			case "":
				break;
			default:
				if (commands.containsKey(words[0].toLowerCase())) {
					command(console, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length));
				} else {
					out.println(USAGE);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			out.println(USAGE);
		} catch (IllegalArgumentException e) {
			out.println(e.getMessage());
		}
		return true;
	}

	private Player player(String name) {
		for (Player player : players) {
			if (player.getPlayerListName().equals(name)) {
				return player;
			}
		}
		throw new IllegalArgumentException("No player " + name + " is online");
	}

	// hands what a player or the console typed to the plug-in that declares the command, and answers its usage when it returns false
	private void command(CommandSender sender, String label, String[] args) {
		JavaPlugin plugin = commands.get(label);
		if (plugin == null || !pluginManager.isPluginEnabled(plugin)) {
			sender.sendMessage("Unknown command: /" + label);
		} else if (!plugin.onCommand(sender, new Command(label), label, args) && usages.get(label) != null) {
			sender.sendMessage(usages.get(label).toString().replace("<command>", label));
		}
	}
}
