/*
 * Acts out console lines such as "Fred move 5 70 5" on the shared TestServer, then checks the
 * printed output and the fields left on Player objects. The server and its database last for the
 * whole run, so every test uses player names that no other test uses. The remembered helper writes
 * an account into the database before the join, so that player is let in instead of frozen.
 */
package de.sysanor.redauth;

import static de.sysanor.redauth.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sysanor.redauth.managers.DatabaseManager;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Start, the frozen lobby and what RedAuth does for players who are not logged in. */
class LobbyTest {

    /** An account that logged in within remember_hours, so its player is let in on join. */
    private static void remembered(String name) {
        DatabaseManager database = TestServer.AUTH_MANAGER.getDatabaseManager();
        database.registerPlayer(TestServer.uuid(name), name, "unused-hash", null);
        // 3_600_000 ms is one hour ahead, so the remember entry stays valid for the rest of the
        // test run.
        database.updateRemember(TestServer.uuid(name), "unused-token-hash", System.currentTimeMillis() + 3_600_000L);
    }

    @Test
    void startSavesTheDefaultConfigAndOpensTheDatabase() {
        // Both files appear during the plug-in's start, which TestServer's static initializer runs
        // once when a test first touches the class.
        assertTrue(new File(TestServer.DATA_FOLDER, "config.yml").isFile());
        assertTrue(new File(TestServer.DATA_FOLDER, "redauth.db").isFile());
    }

    @Test
    void newPlayerIsFrozenInTheLobbyAndAskedToRegister() {
        String out = run("join Nora");
        assertTrue(out.contains("[Nora] title: REGISTER / Use /register <password> <password>"), out);
        assertTrue(out.contains("[Nora] RedAuth » Please register using /register <password> <password>"), out);
        // y 100.0 is the lobby height and walk speed 0 stops walking; the default speed is 0.2.
        assertEquals(100.0, TestServer.player("Nora").location.y());
        assertEquals(0f, TestServer.player("Nora").walkSpeed);
    }

    @Test
    void lockedPlayerIsKickedWithTheRemainingTime() {
        // 125_500 ms is 2m 5.5s; the extra half second keeps the shown time at 2m 5s even if the
        // join runs a few milliseconds later.
        TestServer.AUTH_MANAGER.getDatabaseManager().lockAccount(TestServer.uuid("Lou"), System.currentTimeMillis() + 125_500L);
        String out = run("join Lou");
        assertTrue(out.contains("[Lou] kicked: RedAuth » You are locked. Time remaining: 2m 5s"), out);
        assertTrue(out.contains("Lou left"), out);
    }

    @Test
    void frozenPlayerIsPinnedAndMayOnlyUseTheAuthCommands() {
        String out = run("join Fred", "Fred move 5 70 5", "Fred /spawn", "Fred /RedAuth:Login x", "Fred interact");
        assertTrue(out.contains("[Fred] at 0.0 100.0 0.0"), out);
        assertTrue(out.contains("[Fred] RedAuth » Please authenticate first."), out);
        assertTrue(out.contains("[Fred] /spawn cancelled"), out);
        // The prefixed, capitalised login command must pass the command filter, so only /spawn is
        // blocked.
        assertFalse(out.contains("/RedAuth:Login x cancelled"), out);
        assertTrue(out.contains("[Fred] interact cancelled"), out);
    }

    @Test
    void frozenPlayersNeitherChatNorReceiveChat() {
        remembered("Carl");
        String out = run("join Carl", "join Fay", "Fay say hello", "Carl say hi");
        assertTrue(out.contains("[Fay] RedAuth » Authenticate first using /login or /register."), out);
        assertTrue(out.contains("[Fay] chat cancelled"), out);
        assertTrue(out.contains("[Carl] <Carl> hi"), out);
        // Carl sees his own line, but frozen Fay is not among its viewers.
        assertFalse(out.contains("[Fay] <Carl> hi"), out);
    }

    @Test
    void reminderShowsTheStepThatIsStillNeeded() throws InterruptedException {
        run("join Rita");
        // The reminder is printed some time after the join, so await polls the whole output for up
        // to ten seconds.
        String out = TestServer.await("[Rita] action bar:");
        assertTrue(out.contains("[Rita] action bar: » Please /register <pw> <pw> to create an account «"), out);
    }

    @Test
    void qrMapCannotBeDroppedEvenWhenLoggedIn() {
        remembered("Mara");
        run("join Mara");
        // Only custom model data 9001 sets this map apart, so that value alone must make it count
        // as the QR map.
        ItemStack map = new ItemStack(Material.FILLED_MAP);
        ItemMeta meta = map.getItemMeta();
        meta.setCustomModelData(9001);
        map.setItemMeta(meta);
        TestServer.player("Mara").getInventory().addItem(map);
        String out = run("Mara drop 0", "Mara interact");
        assertTrue(out.contains("[Mara] RedAuth » This map is for scanning only and cannot be dropped."), out);
        assertTrue(out.contains("[Mara] drop cancelled"), out);
        assertTrue(out.contains("[Mara] interact done"), out);
    }

    @Test
    void quitForgetsThatThePlayerWasFrozen() {
        // Quinn is remembered only after quitting, so the second join tests that the frozen mark
        // was cleared.
        run("join Quinn", "quit Quinn");
        remembered("Quinn");
        String out = run("join Quinn", "Quinn say back");
        assertTrue(out.contains("[Quinn] <Quinn> back"), out);
        assertEquals(0.2f, TestServer.player("Quinn").walkSpeed);
    }
}
