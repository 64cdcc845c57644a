// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.net.*;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final UUID id;
	private final InetSocketAddress address;

	public Player(String name, UUID id, String ip) throws UnknownHostException {
		this.name = name;
		this.id = id;
		address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
	}

	public UUID getUniqueId() {
		return id;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void kickPlayer(String message) {
		Bukkit.getServer().players.remove(name);
		System.out.println(name + " was kicked: " + message);
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}

	/**
	 * Every permission check fails here, whereas Bukkit grants permissions through op status,
	 * defaults and attachments.
	 */
	public boolean hasPermission(String permission) {
		return false;
	}
}
