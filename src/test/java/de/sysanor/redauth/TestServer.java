/*
 * Starts one StandInServer for the whole test JVM in a static initializer, loading RedAuth into a
 * temporary plugins folder and sending everything the server prints into an in-memory buffer.
 * Tests act through run, which feeds console lines and returns only the output they added, and
 * they look players up by the offline-mode UUID of their name.
 */
package de.sysanor.redauth;

import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.DatabaseManager;
import de.sysanor.redauth.managers.TOTPService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import standin.StandInServer;

/** One stand-in server with RedAuth loaded from its plugin.yml, shared by all tests; each test uses its own player names. */
final class TestServer {
    static final File DATA_FOLDER;
    private static final StandInServer SERVER;
    /** An AuthManager as the plug-in builds it, on a second connection to its database. */
    static final AuthManager AUTH_MANAGER;
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    static {
        try {
            File plugins = Files.createTempDirectory("redauth-test").toFile();
            DATA_FOLDER = new File(plugins, "RedAuth");
            SERVER = new StandInServer(plugins, new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
            SERVER.load(RedAuth.class.getClassLoader());
            AUTH_MANAGER = new AuthManager(RedAuth.getInstance(),
                    new DatabaseManager(new File(DATA_FOLDER, "redauth.db")), new TOTPService());
        } catch (Exception e) {
            // If the start fails, every later use of TestServer in the same JVM fails with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestServer() {
    }

    /** Acts out the lines, as typed into the console server, and returns what they printed. */
    static synchronized String run(String... lines) {
        // The offset is taken before the lines run, so the result holds only what was printed
        // since.
        int start = output().length();
        for (String line : lines) SERVER.line(line);
        return output().substring(start);
    }

    /** Waits up to ten seconds for the text to be printed and returns all output up to then. */
    static String await(String text) throws InterruptedException {
        // 100 tries of 100 ms give the ten seconds; if the text never shows up, the full output
        // still comes back for the caller's assertion.
        for (int i = 0; i < 100 && !output().contains(text); i++) Thread.sleep(100);
        return output();
    }

    static String output() {
        return OUTPUT.toString(StandardCharsets.UTF_8);
    }

    /** The TOTP code of this moment, as an authenticator app shows it. */
    static String currentCode(String secret) {
        // %06d pads to six digits, so 81804 becomes "081804".
        return String.format("%06d", new TOTPService().codeAt(secret, System.currentTimeMillis() / 30_000));
    }

    /** The offline-mode UUID that the server gives a player of this name. */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    static Player player(String name) {
        return Bukkit.getPlayer(uuid(name));
    }
}
