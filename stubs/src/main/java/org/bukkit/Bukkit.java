// Stand-in for Bukkit's Bukkit.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.pluginManager;
	}

	public static Player getPlayer(UUID id) {
		return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findAny().orElse(null);
	}
}
