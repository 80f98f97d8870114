// Stand-in for the Bukkit API's BukkitScheduler: runs each plug-in's tasks at 20 ticks a second, as if on the server's
// main thread, so never while the stand-in server runs a console line or loads its plug-ins.
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private static final long MILLIS_PER_TICK = 50;

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});
	// each task, to the plug-in that scheduled it
	private final Map<Future<?>, Plugin> tasks = new ConcurrentHashMap<Future<?>, Plugin>();

	// a task that waits for the server while it is cancelled doesn't run, as none would on the main thread
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		synchronized (Bukkit.getServer()) {
			Future<?>[] self = new Future<?>[1];
			self[0] = executor.scheduleAtFixedRate(() -> {
				synchronized (Bukkit.getServer()) {
					try {
						if (!self[0].isCancelled()) {
							task.run();
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, delay * MILLIS_PER_TICK, period * MILLIS_PER_TICK, TimeUnit.MILLISECONDS);
			tasks.put(self[0], plugin);
			return tasks.size();
		}
	}

	public void cancelTasks(Plugin plugin) {
		for (Map.Entry<Future<?>, Plugin> task : tasks.entrySet()) {
			if (task.getValue() == plugin) {
				task.getKey().cancel(false);
			}
		}
	}
}
