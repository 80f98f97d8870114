// Stand-in for the Minecraft server's EntityPlayer: only the player's latency.
package net.minecraft.server.v1_5_R2;

public class EntityPlayer {

	// the player's latency in ms
	public int ping;
}
