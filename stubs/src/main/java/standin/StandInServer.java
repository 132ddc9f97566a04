package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Paper server (not served by any registry here), not a Minecraft server: it loads
 * one plug-in from its plugin.yml, enables it, then acts out typed lines as players and prints what
 * each player is shown, § codes stripped. The lines are listed in the README.
 */
public class StandInServer {
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final Map<UUID, Player> players = new ConcurrentHashMap<>();
    /** Everyone who has joined: like a real server's saved player data, a player who comes back keeps speeds, effects and items. */
    private final Map<String, Player> saved = new HashMap<>();
    private final World world = new World("world");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final File pluginsFolder;
    private final PrintStream out;
    private JavaPlugin plugin;

    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in jar named first (plugin/target/RedAuth.jar by default) and reads lines until end of input. */
    public static void main(String[] args) throws Exception {
        File jar = new File(args.length > 0 ? args[0] : "plugin/target/RedAuth.jar");
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) server.line(line);
        server.stop();
    }

    /** Reads plugin.yml from the loader, declares its commands and aliases, and enables the plug-in. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        var declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, properties) -> {
            PluginCommand command = new PluginCommand(label);
            commands.put(label, command);
            if (properties != null)
                for (Object alias : (List<Object>) properties.getOrDefault("aliases", List.of()))
                    commands.put(alias.toString(), command);
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), commands);
        scheduler.callSync(plugin::onEnable);
        out.println(name + " enabled");
    }

    public void stop() {
        scheduler.callSync(plugin::onDisable);
        scheduler.shutdown();
        out.println("Server stopped");
    }

    /** Acts out one line on the main thread; "wait SECONDS" lets the server run meanwhile. */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].equals("wait")) Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            else if (!words[0].isEmpty()) scheduler.callSync(() -> act(words, line.trim()));
        } catch (Exception e) {
            out.println("Cannot do '" + line.trim() + "': " + e);
        }
    }

    private void act(String[] words, String line) {
        boolean join = words[0].equals("join");
        boolean quit = words[0].equals("quit");
        String name = join || quit ? words[1] : words[0];
        Player player = players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (join) {
            if (player != null) {
                out.println(name + " is online already");
                return;
            }
            player = saved.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name, this, new Location(world, 0, 64, 0, 0, 0)));
            players.put(player.getUniqueId(), player);
            out.println(name + " joined");
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return;
        }
        if (player == null) {
            out.println(name + " is not online");
            return;
        }
        if (quit) {
            quit(player);
            return;
        }
        String rest = line.substring(name.length()).trim();
        PlayerInventory inventory = player.getInventory();
        switch (words[1]) {
            case "say" -> {
                String text = rest.substring(3).trim();
                // The event is called here on the main thread, while Paper fires AsyncChatEvent
                // for player chat off the main thread, so a listener sees a different thread than
                // on a real server.
                var event = new AsyncChatEvent(player, Component.text(text), new LinkedHashSet<Audience>(players.values()));
                if (!cancelled(player, "chat", event))
                    for (Audience viewer : event.viewers())
                        if (viewer instanceof Player other) other.sendMessage("<" + name + "> " + text);
            }
            case "move" -> {
                Location from = player.location;
                Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), from.yaw(), from.pitch());
                PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
                if (!cancelled(player, "move", event)) player.location = event.getTo();
                show(player, "at " + player.location.x() + " " + player.location.y() + " " + player.location.z());
            }
            case "interact" -> act(player, words[1], new PlayerInteractEvent(player));
            case "break" -> act(player, words[1], new BlockBreakEvent(player));
            case "place" -> act(player, words[1], new BlockPlaceEvent(player));
            case "hunger" -> act(player, words[1], new FoodLevelChangeEvent(player));
            case "damage" -> act(player, words[1], new EntityDamageEvent(player));
            case "drop", "click", "drag" -> {
                int slot = Integer.parseInt(words[2]);
                ItemStack item = inventory.getItem(slot);
                if (item == null) show(player, "slot " + words[2] + " is empty");
                else if (words[1].equals("click")) act(player, "click", new InventoryClickEvent(player, item, null));
                else if (words[1].equals("drag")) act(player, "drag", new InventoryDragEvent(player, Map.of(slot, item)));
                else if (act(player, "drop", new PlayerDropItemEvent(player, new Item(item)))) inventory.clear(slot);
            }
            case "inv" -> {
                show(player, "inventory:");
                for (int i = 0; i < inventory.getSize(); i++) {
                    if (inventory.getItem(i) == null) continue;
                    ItemMeta meta = inventory.getItem(i).getItemMeta();
                    show(player, "slot " + i + ": " + inventory.getItem(i).getType()
                            + (meta.getDisplayName() != null ? " \"" + meta.getDisplayName() + "\"" : "")
                            + (meta.hasCustomModelData() ? " model data " + meta.getCustomModelData() : "")
                            + " " + meta.getLore());
                }
            }
            case "map" -> writeMap(player, new File(words[2]));
            default -> {
                if (rest.startsWith("/")) command(player, rest);
                else out.println("Unknown line: " + line);
            }
        }
    }

    private void command(Player player, String message) {
        // Only the typed message is parsed afterwards, so a listener that changes the event's
        // message has no effect, unlike CraftBukkit, which dispatches the event's message.
        if (cancelled(player, message, new PlayerCommandPreprocessEvent(player, message))) return;
        String[] parts = message.substring(1).split("\\s+");
        String label = parts[0].toLowerCase(Locale.ROOT);
        // Any prefix before a colon is dropped, so every namespace reaches the same command,
        // whereas a real server accepts only the plug-in's own name as a prefix.
        label = label.substring(label.indexOf(':') + 1);
        PluginCommand command = commands.get(label);
        if (command == null) player.sendMessage("Unknown command: /" + label);
        else command.execute(player, label, Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Renders the first map in the player's inventory, as the player would see it, into a PNG file. */
    private void writeMap(Player player, File file) {
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getItemMeta() instanceof MapMeta meta && meta.getMapView() != null) {
                try {
                    ImageIO.write(meta.getMapView().render(player), "png", file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                show(player, "map written to " + file);
                return;
            }
        }
        show(player, "holds no map");
    }

    /** Calls the event and says whether it was done or cancelled. */
    private boolean act(Player player, String action, Event event) {
        if (cancelled(player, action, event)) return false;
        show(player, action + " done");
        return true;
    }

    private boolean cancelled(Player player, String action, Event event) {
        pluginManager.callEvent(event);
        if (event.isCancelled()) show(player, action + " cancelled");
        return event.isCancelled();
    }

    public void quit(Player player) {
        // The player leaves players before PlayerQuitEvent is called, whereas a Paper server still
        // counts the player as online while that event runs.
        if (players.remove(player.getUniqueId()) == null) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        out.println(player.getName() + " left");
    }

    /** Prints what the player is shown. */
    public void show(Player player, String text) {
        out.println("[" + player.getName() + "] " + text.replaceAll("§.", ""));
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
