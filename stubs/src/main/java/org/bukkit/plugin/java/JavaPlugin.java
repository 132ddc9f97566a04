package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Paper (not served by any registry here): a plug-in's main class, its data folder and config.yml. */
public abstract class JavaPlugin {
    private Logger logger;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** The stand-in server's hook: sets the plug-in up before onEnable. */
    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.logger = Logger.getLogger(name);
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        // The name is looked up exactly as given, so its case must match plugin.yml, whereas
        // Bukkit's getCommand lowercases the name first.
        return commands.get(name);
    }

    /** Copies config.yml from the plug-in jar into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, with the jar's config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config != null) return config;
        File file = new File(dataFolder, "config.yml");
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml");
             InputStream values = file.exists() ? Files.newInputStream(file.toPath()) : InputStream.nullInputStream()) {
            Yaml yaml = new Yaml();
            Map<String, Object> defaultMap = defaults != null ? yaml.load(defaults) : null;
            // Malformed YAML throws from SnakeYAML here, whereas Bukkit's YamlConfiguration logs
            // the error and leaves the config empty.
            Map<String, Object> valueMap = yaml.load(values);
            config = new FileConfiguration(Objects.requireNonNullElse(valueMap, Map.of()),
                    Objects.requireNonNullElse(defaultMap, Map.of()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
