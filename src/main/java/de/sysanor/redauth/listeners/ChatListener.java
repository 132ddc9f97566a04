/*
 * Filters AsyncChatEvent in two passes. At LOWEST priority, chat from a player in MFA setup
 * verification is cancelled and read as input: "cancel" aborts the setup, and a six-digit code is
 * checked against the pending secret, enabling MFA on success. Chat from any other unauthenticated
 * player is simply cancelled. At MONITOR priority, unauthenticated players are removed from the
 * viewers of chat that still goes out. Because the event is asynchronous, inventory changes are
 * handed to the main thread through the scheduler.
 */
package de.sysanor.redauth.listeners;

import de.sysanor.redauth.RedAuth;
import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.SessionManager;
import de.sysanor.redauth.util.MfaMapRenderer;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class ChatListener implements Listener {

    private final RedAuth        plugin;
    private final SessionManager sessionManager;
    private final AuthManager    authManager;

    public ChatListener(RedAuth plugin, SessionManager sessionManager, AuthManager authManager) {
        this.plugin         = plugin;
        this.sessionManager = sessionManager;
        this.authManager    = authManager;
    }

    /**
     * Blocks all chat from unauthenticated players.
     * Exception: MFA setup phase — player types 6-digit code in chat.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    @SuppressWarnings("deprecation")
    public void onChat(AsyncChatEvent event) {
        Player player  = event.getPlayer();
        UUID   uuid    = player.getUniqueId();
        // The unmodified message is turned into plain text so that formatting does not get in the
        // way of the "cancel" and digit checks.
        String message = PlainTextComponentSerializer.plainText().serialize(event.originalMessage()); // Convert Component back to String for comparisons

        // The setup branch comes before the authentication check, and the event is cancelled so a
        // typed code is never broadcast.
        if (sessionManager.isMfaSetupVerifyPending(uuid)) {
            event.setCancelled(true);

            // "cancel" is matched in any letter case; the pending flag and the pending secret are
            // both cleared.
            if (message.equalsIgnoreCase("cancel")) {
                sessionManager.setMfaSetupVerifyPending(uuid, false);
                sessionManager.consumePendingMfaSetup(uuid);
                Bukkit.getScheduler().runTask(plugin, () -> removeMfaMap(player)); // inventory only on the main thread
                player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&7MFA setup cancelled."));
                return;
            }

            // Every non-digit is removed, so "123 456" and "12-34-56" both become "123456", while
            // "1234567" fails the length check.
            String stripped = message.replaceAll("[^0-9]", "");
            if (stripped.length() != 6) {
                player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&cPlease enter a valid 6-digit code or &e/cancel"));
                return;
            }

            int code;
            try {
                // Leading zeros are lost in the int, so "012345" is passed on as 12345.
                code = Integer.parseInt(stripped);
            } catch (NumberFormatException e) {
                player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&cInvalid code. Type &e/cancel &cto abort."));
                return;
            }

            // Without a pending secret the flag is cleared, so the player's later chat goes
            // through the normal authentication check.
            String secret = sessionManager.getPendingMfaSetup(uuid);
            if (secret == null) {
                player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&cNo pending MFA setup."));
                sessionManager.setMfaSetupVerifyPending(uuid, false);
                return;
            }

            // On a wrong code the pending state is kept so the player can try again.
            if (authManager.verifyMfaCode(secret, code)) {
                // MFA is stored first; after that the pending state is cleared, the secret
                // consumed and the map's removal handed to the main thread.
                authManager.enableMfa(uuid, secret);
                sessionManager.setMfaSetupVerifyPending(uuid, false);
                sessionManager.consumePendingMfaSetup(uuid);
                Bukkit.getScheduler().runTask(plugin, () -> removeMfaMap(player)); // inventory only on the main thread

                player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&a&l2FA enabled successfully!"));
                player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&7You can now login with &e/login <password> <code>"));

                player.clearTitle();
                player.showTitle(Title.title(
                        Component.text(RedAuth.colorize("&a&l2FA ENABLED")),
                        Component.text(RedAuth.colorize("&7Your account is now protected.")),
                        Title.Times.times(
                                Duration.ofMillis(100),
                                Duration.ofMillis(3000),
                                Duration.ofMillis(500)
                        )
                ));
            } else {
                player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&cWrong code. Try again or type &e/cancel"));
            }

            return;
        }

        if (sessionManager.isUnauthenticated(uuid)) {
            event.setCancelled(true);
            player.sendMessage(RedAuth.colorize(sessionManager.getPrefix() + "&cAuthenticate first using &7/login &7or &7/register."));
        }
    }
    /**
     * MONITOR with ignoreCancelled runs last and only for chat that will actually be sent.
     * Non-player audiences, such as the console, keep receiving it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChatReceive(AsyncChatEvent event) {
        // The unauthenticated set is fetched once and used for every viewer of this message.
        Set<UUID> unauth = sessionManager.getUnauthenticated();
        event.viewers().removeIf(audience -> {
            if (audience instanceof Player viewer) {
                return unauth.contains(viewer.getUniqueId());
            }
            return false;
        });
    }


    /**
     * Clears every slot holding the map tagged with MfaMapRenderer.MFA_MAP_CUSTOM_MODEL.
     */
    private void removeMfaMap(Player player) {
        // Every inventory slot is scanned by index. A slot matches on custom model data alone,
        // without the FILLED_MAP type check that AuthListener uses.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.hasItemMeta()
                    && item.getItemMeta().hasCustomModelData()
                    && item.getItemMeta().getCustomModelData() == MfaMapRenderer.MFA_MAP_CUSTOM_MODEL) {
                player.getInventory().clear(i);
            }
        }
    }
}
