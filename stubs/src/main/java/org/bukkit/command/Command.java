package org.bukkit.command;

/** Stand-in for Paper (not served by any registry here): a command by its name in plugin.yml. */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
