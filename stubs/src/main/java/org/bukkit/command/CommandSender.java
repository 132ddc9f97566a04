package org.bukkit.command;

/** Stand-in for Paper (not served by any registry here): whoever types a command. */
public interface CommandSender {
    void sendMessage(String message);
}
