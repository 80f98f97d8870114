// Stand-in for the Bukkit API's ChatColor: the colours that the plug-in uses, as section-sign codes.
package org.bukkit;

public enum ChatColor {
	RED('c'), GOLD('6'), GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00A7" + code;
	}
}
