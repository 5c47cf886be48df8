// Stand-in for Bukkit's BossBar: its players receive its title and removal.
package org.bukkit.boss;

import java.util.*;
import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;

    public BossBar(String title) { this.title = title; }

    public void addPlayer(Player player) {
        players.add(player);
        player.receive("boss bar " + title);
    }

    /**
     * Does nothing here, unlike Bukkit, which changes how full the bar is drawn.
     */
    public void setProgress(double progress) { }

    public void setTitle(String title) {
        this.title = title;
        players.forEach(p -> p.receive("boss bar " + title));
    }

    public void removeAll() {
        players.forEach(p -> p.receive("boss bar removed"));
        players.clear();
    }
}
