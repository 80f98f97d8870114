// Stand-in for CraftBukkit's CraftPlayer: a player on the stand-in server.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Set;

import net.minecraft.server.v1_5_R2.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {

	private final String name;
	private final EntityPlayer handle = new EntityPlayer();
	private final Set<String> operators;
	private final PrintStream out;

	public CraftPlayer(String name, int ping, Set<String> operators, PrintStream out) {
		this.name = name;
		this.handle.ping = ping;
		this.operators = operators;
		this.out = out;
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public boolean isOnline() {
		return Arrays.asList(Bukkit.getOnlinePlayers()).contains(this);
	}

	public String getPlayerListName() {
		return name;
	}

	// operators have every permission, others none
	public boolean hasPermission(String permission) {
		// The permission argument is ignored, whereas Bukkit also grants non-operators any
		// permission whose default is true.
		return operators.contains(name);
	}

	public void sendMessage(String message) {
		out.println("[to " + name + "] " + message);
	}
}
