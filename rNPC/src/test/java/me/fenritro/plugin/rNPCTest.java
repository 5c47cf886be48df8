/*
 * Checks an NPC plug-in against the stub Server by reading the lines Steve receives. Before each
 * test a new Server is built on a fresh temporary folder and the plug-in is loaded. Steve then
 * joins at spawn 0, 65, 0 and spawns an NPC named Bob there, so his received list already holds
 * one line.
 */
package me.fenritro.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class rNPCTest {
    @TempDir File dir;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        new Server(dir).load(getClass().getClassLoader());
        steve = Bukkit.getServer().join("Steve", "127.0.0.1");
        steve.performCommand("rnpc spawn Bob");
    }

    String last(String command) {
        steve.performCommand(command);
        return steve.received.get(steve.received.size() - 1);
    }

    @Test
    void spawnMakesANamedGlowingVillagerWithoutAi() {
        // A range of zero finds only entities at Steve's exact position, which is where Bob was
        // spawned.
        Villager bob = (Villager) steve.getNearbyEntities(0, 0, 0).get(0);
        assertTrue(bob.getCustomName().equals("Bob") && bob.isCustomNameVisible() && bob.isGlowing() && !bob.hasAI());
        assertEquals("[§aNPC 'Bob' spawned! Use /rnpc rename to add colors.]", steve.received.toString());
    }

    @Test
    void renameTurnsAmpersandCodesIntoColours() {
        assertEquals("§aNPC name updated to: §6§lGold", last("rnpc rename Bob &6&lGold"));
        assertEquals("§bGold is now an RTP NPC!", last("rnpc rtp Gold"));
    }

    @Test
    void linkClickSendsAClickableUrl() {
        steve.performCommand("rnpc link Bob https://example.org");
        steve.click("Bob");
        // Index 0 holds the spawn message and index 1 the link reply, so the click's output is at
        // index 2.
        assertEquals("§6§l[CLICK TO OPEN LINK] opens https://example.org", steve.received.get(2));
    }

    @Test
    void rtpClickTeleportsAboveTheGround() {
        steve.performCommand("rnpc rtp Bob");
        steve.click("Bob");
        Location at = steve.getLocation();
        // The stub world's ground is 64 everywhere, so landing one block above it gives y 65.
        assertTrue(Math.abs(at.getX()) <= 1000 && Math.abs(at.getZ()) <= 1000 && at.getY() == 65);
        assertEquals("teleport " + at, steve.received.get(2));
    }

    @Test
    void worldClickTakesThePlayerToTheirWorld() {
        steve.performCommand("rnpc world Bob");
        steve.click("Bob");
        assertEquals("teleport Steve_world 0.0 65.0 0.0", steve.received.get(3));
    }

    @Test
    void errors() {
        assertEquals("§cUsage: /rnpc <spawn|rename|link|rtp|world> <Name>", last("rnpc spawn"));
        assertEquals("§cNo NPC found with name: Nobody", last("rnpc rtp Nobody"));
        steve.move(21, 65, 0);
        assertEquals("§cNo NPC found with name: Bob", last("rnpc rtp Bob"));
        steve.move(1, 65, 0);
        assertTrue(steve.click("Bob"));
        // Bob is not found from 21 blocks away but is clicked from 1; an NPC with no action adds
        // nothing, which leaves the spawn line and the three errors.
        assertEquals(4, steve.received.size());
    }
}
