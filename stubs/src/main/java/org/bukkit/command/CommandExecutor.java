// Stand-in for Bukkit's CommandExecutor.
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender s, Command cmd, String label, String[] args);
}
