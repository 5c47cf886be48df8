// Stand-in for Bukkit's entry point: hands calls on to the running Server.
package org.bukkit;

import org.bukkit.boss.*;
import org.bukkit.command.CommandSender;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    /**
     * Ignores color and style, unlike Bukkit.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }

    public static CommandSender getConsoleSender() { return System.out::println; }
}
