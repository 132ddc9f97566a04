/*
 * Starts the plug-in: onEnable opens the SQLite file in the data folder, builds the TOTP service,
 * an AuthManager over the database and TOTP service, and one SessionManager. It then hands those
 * same instances to both listeners, the three command executors and the repeating reminder task,
 * so all of them share one view of who is authenticated. onDisable closes the database connection,
 * and colorize is the helper every chat message passes through.
 */
package de.sysanor.redauth;

import de.sysanor.redauth.commands.AuthCommand;
import de.sysanor.redauth.commands.LoginCommand;
import de.sysanor.redauth.commands.RegisterCommand;
import de.sysanor.redauth.listeners.AuthListener;
import de.sysanor.redauth.listeners.ChatListener;
import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.DatabaseManager;
import de.sysanor.redauth.managers.SessionManager;
import de.sysanor.redauth.managers.TOTPService;
import de.sysanor.redauth.tasks.ReminderTask;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plug-in entry point: wires the database, services, listeners, commands and the reminder task.
 */
public class RedAuth extends JavaPlugin {
    /**
     * Set first thing in onEnable, so it is null until the plug-in has been enabled.
     */
    private static RedAuth instance;

    /** Ticks between two reminders (20 ticks are one second). */
    private static final long REMINDER_PERIOD_TICKS = 60L;

    /**
     * Kept as a field so onDisable can close the connection; it stays null if onEnable never got
     * as far as opening the database.
     */
    private DatabaseManager databaseManager;

    public static RedAuth getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        String prefix = getConfig().getString("settings.prefix", "&cRed&4Auth &8» ");

        databaseManager = new DatabaseManager(new File(getDataFolder(), "redauth.db"));
        TOTPService totpService = new TOTPService();
        AuthManager authManager = new AuthManager(this, databaseManager, totpService);
        SessionManager sessionManager = new SessionManager(this, authManager, prefix);

        Bukkit.getPluginManager().registerEvents(new AuthListener(this, sessionManager, authManager, prefix), this);
        Bukkit.getPluginManager().registerEvents(new ChatListener(this, sessionManager, authManager), this);

        // getCommand returns null for a name that plugin.yml does not declare, so all three
        // commands must be declared there.
        getCommand("register").setExecutor(new RegisterCommand(sessionManager, authManager));
        getCommand("login").setExecutor(new LoginCommand(sessionManager, authManager));
        getCommand("auth").setExecutor(new AuthCommand(sessionManager, authManager, totpService));

        // The first run comes after 60 ticks and then every 60 ticks, about every three seconds.
        new ReminderTask(this, sessionManager, authManager, prefix)
                .runTaskTimer(this, REMINDER_PERIOD_TICKS, REMINDER_PERIOD_TICKS);
    }

    @Override
    public void onDisable() {
        if (databaseManager != null) databaseManager.close();
    }

    /** Turns {@code &} colour and format codes into {@code §} codes. */
    public static String colorize(String text) {
        // Only a valid code character after & is replaced, in either case: "&cRed &zx" becomes
        // "§cRed &zx".
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
