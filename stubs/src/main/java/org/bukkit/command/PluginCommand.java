package org.bukkit.command;

/** Stand-in for Paper (not served by any registry here): a plug-in's command and its executor. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** The stand-in server's hook: runs the command; false when no executor is set or it returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Skips Bukkit's permission check and its usage message on false.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
