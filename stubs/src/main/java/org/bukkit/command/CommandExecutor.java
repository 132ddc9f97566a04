package org.bukkit.command;

/** Stand-in for Paper (not served by any registry here): runs a plug-in's command. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
