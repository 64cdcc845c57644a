/*
 * Blocks players who join through a VPN or proxy, and lets admins exempt chosen players by UUID.
 * On join, the player's UUID is checked against the `whitelists` config list. IPs in `approvedips`
 * are let through without a lookup. Any other IP goes to VpnChecker: a VPN result kicks a player
 * who is not whitelisted, and a clean result adds the IP to `approvedips`. The `/antivpn` command
 * edits `whitelists`. `onEnable` sets the static instance that VpnChecker uses to read config and
 * resolve IPs.
 */
package me.retrooper.antivpn;

import java.util.ArrayList;
import java.util.List;

import me.retrooper.antivpn.utils.MojangUtils;
import me.retrooper.antivpn.utils.VpnChecker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener, CommandExecutor {

	/**
	 * Stays null until `onEnable` runs, so VpnChecker can only be called after the plugin is
	 * enabled.
	 */
	private static Main instance;

	@Override
	public void onEnable() {
		instance = this;
		Bukkit.getPluginManager().registerEvents(this, this);
		// Bukkit writes the bundled config.yml only when no config file exists yet, so existing
		// entries are kept.
		this.saveDefaultConfig();
	}

	public static Main getInstance() {
		return instance;
	}

	@Override
	public void onDisable() {

	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent e) {
		boolean whitelisted = false;
		//If they are whitelisted then we should not block them.
		for (String s : this.getConfig().getStringList("whitelists")) {
			s = s.trim();
			// Blank entries are skipped so an empty list line can never match.
			if (s.equals("")) {
				continue;
			}
			// Entries must be the dashless form, e.g. "123e4567-e89b-12d3-a456-426614174000" is
			// compared as "123e4567e89b12d3a456426614174000".
			if (s.equals(e.getPlayer().getUniqueId().toString().replace("-", ""))) {
				whitelisted = true;
			}
		}

		try {
			List<String> appr = getConfig().getStringList("approvedips");
			// An approved IP returns early, so neither the whitelist nor the remote lookup matters
			// for it.
			if (appr.contains(getIp(e.getPlayer()))) {
				return;
			} 

			// If the lookup throws, the catch below only logs it, so the player stays on and the
			// IP is not approved.
			if (VpnChecker.checkVpn(e.getPlayer())) {
				if (!whitelisted) {
					e.getPlayer().kickPlayer(ChatColor.RED + "You are not allowed to join with a VPN!");
				} else {
					e.getPlayer().sendMessage(ChatColor.GREEN + "You bypassed " + ChatColor.GOLD + "AntiVPN" + ChatColor.GREEN + " since you are whitelisted.");
				}
			} else {
				// Reached only for IPs absent from the list, so each clean IP is appended once and
				// written to disk straight away.
				List<String> approved = this.getConfig().getStringList("approvedips");
				approved.add(getIp(e.getPlayer()));
				this.getConfig().set("approvedips", approved);
				saveConfig();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// Compares the alias typed, so other aliases fall through and still return true.
		if(label.equalsIgnoreCase("antivpn")) {
			if(s.hasPermission("antivpn.admin")) {
				if(args.length == 2) {
					if(args[0].equalsIgnoreCase("whitelist")) {
						String uuid = MojangUtils.getOfflinePlayerUUID(args[1]);
						if(this.getConfig().getStringList("whitelists") != null) {
							List<String> l = this.getConfig().getStringList("whitelists");
							l.add(uuid);
							this.getConfig().set("whitelists", l);
							this.saveConfig();
							s.sendMessage(ChatColor.GOLD + "AntiVPN" + ChatColor.GREEN + " whitelisted " + args[1]);
						} else {
							List<String> l = new ArrayList<String>();
							l.add(uuid);
							this.getConfig().set("whitelists", l);
							this.saveConfig();
							s.sendMessage(ChatColor.GOLD + "AntiVPN" + ChatColor.GREEN + " whitelisted " + args[1]);
						}
					} else if(args[0].equalsIgnoreCase("unwhitelist")) {
						String uuid = MojangUtils.getOfflinePlayerUUID(args[1]);
						if(this.getConfig().getStringList("whitelists") != null) {
							List<String> l = this.getConfig().getStringList("whitelists");
							// `List.remove` drops only the first matching entry; if none exists,
							// the method returns without saving.
							if(!l.remove(uuid)) {
								s.sendMessage(ChatColor.RED + "You were not whitelisted.");
								return true;
							}
							this.getConfig().set("whitelists", l);
							this.saveConfig();
							s.sendMessage(ChatColor.GOLD + "AntiVPN" + ChatColor.RED + " unwhitelisted " + args[1]);
						} else {
							List<String> l = new ArrayList<String>();
							if(!l.remove(uuid)) {
								s.sendMessage(ChatColor.RED + "You were not whitelisted.");
								return true;
							}
							this.getConfig().set("whitelists", l);
							this.saveConfig();
							s.sendMessage(ChatColor.GOLD + "AntiVPN" + ChatColor.RED + " unwhitelisted " + args[1]);
						}	
					} else {
						s.sendMessage(ChatColor.RED + "AntiVPN unknown argument: " + args[0]);
					}
				} else {
					s.sendMessage(ChatColor.RED + "AntiVPN Invalid argument count.");
					s.sendMessage(ChatColor.RED + "/antivpn whitelist <player>");
					s.sendMessage(ChatColor.RED + "/antivpn unwhitelist <player>");
				}
			} else {
				s.sendMessage(ChatColor.RED + "You need the permission antivpn.admin!");
			} 
		}
		// Always true, so Bukkit never prints a usage message from plugin.yml.
		return true;
	}

	/**
	 * Returns only the textual IP, without the port. This string is both the `approvedips` key and
	 * the path segment in VpnChecker's request.
	 */
	public String getIp(Player p) {
		return p.getAddress().getAddress().getHostAddress();
	}
}
