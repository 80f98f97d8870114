// Stand-in for the Bukkit API's PluginManager: the plug-ins that the stand-in server loaded, and their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();
	private final Set<Plugin> enabled = ConcurrentHashMap.newKeySet();
	private final Map<Listener, Plugin> listeners = new ConcurrentHashMap<Listener, Plugin>();

	public void addPlugin(Plugin plugin) {
		plugins.add(plugin);
	}

	// every loaded plug-in, enabled or not
	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public Plugin getPlugin(String name) {
		for (Plugin plugin : plugins) {
			if (plugin.getName().equalsIgnoreCase(name)) {
				return plugin;
			}
		}
		return null;
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return enabled.contains(plugin);
	}

	// a plug-in counts as enabled from the moment its onEnable is called
	public void enablePlugin(Plugin plugin) {
		if (enabled.add(plugin) && plugin instanceof JavaPlugin) {
			((JavaPlugin) plugin).onEnable();
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (enabled.remove(plugin) && plugin instanceof JavaPlugin) {
			((JavaPlugin) plugin).onDisable();
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}

	// hands the event to each @EventHandler method that takes it, of the enabled plug-ins' listeners
	public void callEvent(Object event) {
		for (Map.Entry<Listener, Plugin> entry : listeners.entrySet()) {
			if (!enabled.contains(entry.getValue())) {
				continue;
			}
			for (Method method : entry.getKey().getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(entry.getKey(), event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
