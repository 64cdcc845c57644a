// Stand-in for Bukkit's ChatColor.
package org.bukkit;

public enum ChatColor {
	RED, GREEN, GOLD;

	@Override
	public String toString() {
		return "\u00a7" + "ca6".charAt(ordinal());
	}
}
