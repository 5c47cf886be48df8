/*
 * Drives a login plug-in through the stub Server and checks the lines each Player collects in its
 * received list. start builds a new Server on the test's temporary folder, loads the plug-in that
 * plugin.yml on the test class path names, joins one player and runs that player's commands.
 * Because the folder lasts for the whole test, a later start reads the config.yml an earlier one
 * wrote, which models a server restart. ticks advances the tasks of the latest server, so start
 * must have run first.
 */
package me.fenritro.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class rLoginTest {
    /**
     * JUnit gives each test its own empty folder, and every start within that test reuses it.
     */
    @TempDir Path dir;
    Server server;

    Player start(String name, String ip, String... commands) throws Exception {
        server = new Server(dir.toFile());
        server.load(getClass().getClassLoader());
        return run(server.join(name, ip), commands);
    }

    static Player run(Player p, String... commands) {
        for (String command : commands) p.performCommand(command);
        return p;
    }

    void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }

    static long count(Player p, String text) { return p.received.stream().filter(line -> line.contains(text)).count(); }

    /**
     * Each text must occur exactly once, so a repeated message fails just as a missing one does.
     */
    static void has(Player p, String... texts) { for (String text : texts) assertEquals(1, count(p, text), text); }

    @Test
    void joinLocksThePlayerUntilAuthTimeRunsOut() throws Exception {
        Player p = start("Steve", "127.0.0.1");
        // The waits add up to 81, 101, 999, 1199 and 1200 ticks: six titles by tick 101, no PLING
        // by 999, ten by 1199, and the kick at 1200.
        ticks(81);
        has(p, "effect PotionEffect[type=BLINDNESS", "walk speed 0.0", "§fUse §a/register");
        ticks(20);
        has(p, "Time: §e55s");
        assertEquals(6, count(p, "title §f§lrLogin §6»» | §aRegister using"));
        assertEquals(2, count(p, "§fUse §a/register"));
        ticks(898);
        assertEquals(0, count(p, "PLING"));
        ticks(200);
        assertEquals(10, count(p, "PLING"));
        ticks(1);
        has(p, "Authentication time expired!");
        assertFalse(p.isOnline());
    }

    @Test
    void registerSavesTheHashAndIpThenLogsIn() throws Exception {
        Player p = start("Steve", "127.0.0.1", "register a a", "login a");
        String config = Files.readString(dir.resolve("plugins/rLogin/config.yml"));
        // (?s) lets .* cross newlines; the line for this UUID must hold two lowercase hex fields
        // of 32 and 64 characters joined by a colon.
        assertTrue(config.matches("(?s).*" + p.getUniqueId() + ": [0-9a-f]{32}:[0-9a-f]{64}\n.*"));
        assertTrue(config.contains(p.getUniqueId() + ": 127.0.0.1"));
        has(p, "effect removed BLINDNESS", "walk speed 0.2", "boss bar removed", "title §a§lSuccess!", "You are already logged in!");
        ticks(200);
        assertEquals(0, count(p, "Register using"));
    }

    @Test
    void loginChecksTheSavedPasswordAfterARestart() throws Exception {
        Player p = start("Steve", "127.0.0.1", "register a a");
        Files.writeString(dir.resolve("plugins/rLogin/config.yml"), "users:\n  " + p.getUniqueId() + ": ca978112ca1bbdcafac231b39a23dc4da786eff8147c4e72b9807785afee48bb");
        p = start("Steve", "10.0.0.2");
        ticks(1);
        has(run(p, "login b", "login a"), "Login using §e/login", "Wrong password!", "Success!");
    }

    @Test
    void changepassReplacesThePassword() throws Exception {
        has(start("Steve", "127.0.0.1", "register a a", "changepass a c c"), "Password changed successfully!");
        has(start("Steve", "10.0.0.2", "login a", "login c"), "Wrong password!", "Success!");
    }

    @Test
    void opsSetTheSpawnsThatJoinAndLoginTeleportTo() throws Exception {
        Player admin = start("Admin", "10.0.0.2", "register a a");
        server.ops.add("Admin");
        admin.move(5, 65, 5);
        run(admin, "setauthspawn");
        admin.move(9, 70, 9);
        run(admin, "setmainspawn");
        // Steve is not an op, so his setmainspawn must leave both spawns unchanged: the join
        // teleports him to the auth spawn and registering sends him to the main spawn, once each.
        has(run(server.join("Steve", "127.0.0.1"), "setmainspawn", "register a a"), "teleport world 5.0 65.0 5.0", "teleport world 9.0 70.0 9.0");
    }

    @Test
    void autoLoginOnRejoinFromTheRegisteredIpOrPremiumInOnlineMode() throws Exception {
        Player p = start("Steve", "127.0.0.1", "register a a");
        server.quit(p);
        // Leaving without logging in must undo the lock, so the removal and walk speed 0.2 each
        // appear once.
        server.quit(p = server.join("Steve", "10.0.0.2"));
        has(p, "type=BLINDNESS", "effect removed BLINDNESS", "walk speed 0.2");
        autoLoggedIn(p = server.join("Steve", "127.0.0.1"));
        assertEquals("world 3.0 65.0 3.0", p.move(3, 65, 3).toString());
        // Replacing config.yml drops the saved hash and IP, so Steve is locked again; with
        // premium-bypass still set and online mode on, Alex then gets in without registering.
        Files.writeString(dir.resolve("plugins/rLogin/config.yml"), "premium-bypass: true");
        has(start("Steve", "127.0.0.1"), "BLINDNESS");
        Files.writeString(dir.resolve("server.properties"), "online-mode=true");
        autoLoggedIn(start("Alex", "10.0.0.2"));
    }

    void autoLoggedIn(Player p) {
        ticks(5);
        has(p, "title §a§lrLogin | §fAuto logged in via IP", "Welcome back!");
        assertEquals(0, count(p, "BLINDNESS"));
    }

    @Test
    void onlyUpAndDownMovesGoThroughBeforeLogin() throws Exception {
        Player p = start("Steve", "127.0.0.1");
        assertEquals("world 0.0 65.0 0.0", p.move(3, 65, 0).toString());
        assertEquals("world 0.0 65.0 0.0", p.move(0, 65, 3).toString());
        assertEquals("world 0.0 70.0 0.0", p.move(0, 70, 0).toString());
        assertEquals("world 3.0 70.0 3.0", run(p, "register a a").move(3, 70, 3).toString());
    }

    @Test
    void commandErrors() throws Exception {
        start("Steve", "127.0.0.1", "register a a");
        // Steve restarts from a new IP, so he is registered but not logged in, and each of the six
        // commands must give its own error exactly once.
        has(start("Steve", "10.0.0.2", "register a", "register a a", "login", "changepass a b", "changepass b c c", "changepass a b c"),
                "Usage: /register", "already registered", "Usage: /login", "Usage: /changepass", "Current password wrong", "New passwords do not");
        has(run(server.join("Alex", "10.0.0.3"), "register a b", "login a"), "Passwords do not match!", "not registered");
    }
}
