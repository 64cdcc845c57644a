// Stand-in for the Minecraft server: a console that loads the plug-in jar.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {

	public final PluginManager pluginManager = new PluginManager();
	public final Map<String, Player> players = new HashMap<>();
	public final JavaPlugin plugin;
	private final Map<String, Object> description;

	public Server(ClassLoader loader, Path plugins) throws Exception {
		Bukkit.server = this;
		description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.dataFolder = plugins.resolve((String) description.get("name"));
		plugin.onEnable();
	}

	public void run(String line) throws Exception {
		String[] w = line.split(" ");
		if (w[0].equals("join")) {
			players.put(w[1], new Player(w[1], UUID.fromString(w[2]), w[3]));
			pluginManager.callEvent(new PlayerJoinEvent(players.get(w[1])));
		} else if (w[0].equals("as")) {
			command(players.get(w[1]), Arrays.copyOfRange(w, 2, w.length));
		} else {
			command(this, w);
		}
	}

	private void command(CommandSender s, String[] w) {
		// Only names under commands in plugin.yml are dispatched, and aliases are never matched,
		// unlike Bukkit, which also accepts a command's declared aliases.
		if (((Map<?, ?>) description.get("commands")).containsKey(w[0])) {
			((CommandExecutor) plugin).onCommand(s, new Command(), w[0], Arrays.copyOfRange(w, 1, w.length));
		} else {
			System.out.println("Unknown command: " + w[0]);
		}
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public static void main(String[] args) throws Exception {
		Server s = new Server(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()), Path.of("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			s.run(line);
		}
		s.plugin.onDisable();
	}
}
