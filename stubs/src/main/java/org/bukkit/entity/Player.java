// Stand-in for a player: keeps and prints each thing it receives.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.*;
import org.bukkit.potion.*;

public class Player extends Entity implements CommandSender {
    public final List<String> received = new ArrayList<>();
    private final String name;
    private final InetSocketAddress address;

    public Player(String name, String ip, Location location) {
        super(location);
        this.name = name;
        address = new InetSocketAddress(ip, 25565);
    }

    public void receive(String line) {
        received.add(line);
        System.out.println(name + " <- " + line);
    }

    /**
     * Always derives the offline-mode UUID from the name, even when getOnlineMode is true, unlike
     * a real server, which gives online players their account UUID.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public String getName() { return name; }

    public InetSocketAddress getAddress() { return address; }

    public void teleport(Location to) {
        location = to;
        receive("teleport " + to);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) { receive("sound " + sound); }

    @Override
    public void sendMessage(String message) { receive(message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { receive("title " + title + " | " + subtitle); }

    public void addPotionEffect(PotionEffect effect) { receive("effect " + effect); }

    public void removePotionEffect(PotionEffectType type) { receive("effect removed " + type); }

    public void setWalkSpeed(float speed) { receive("walk speed " + speed); }

    public boolean isOnline() { return Bukkit.getServer().getPlayer(name) == this; }

    public void kickPlayer(String message) {
        receive("kicked " + message);
        Bukkit.getServer().quit(this);
    }

    /**
     * Ignores the permission asked for and answers by op status alone, unlike Bukkit, which checks
     * the permission node.
     */
    public boolean hasPermission(String permission) { return Bukkit.getServer().ops.contains(name); }

    public Player spigot() { return this; }

    public void sendMessage(BaseComponent component) { receive(component.toPlainText() + " opens " + component.getClickEvent().getValue()); }

    public void performCommand(String line) {
        String[] words = line.split(" ");
        Bukkit.getServer().getPluginCommand(words[0]).execute(this, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public Location move(double x, double y, double z) {
        location = Bukkit.getServer().call(new PlayerMoveEvent(this, location, new Location(getWorld(), x, y, z))).getTo();
        return location;
    }

    public boolean click(String entityName) {
        for (Entity entity : getNearbyEntities(5, 5, 5))
            if (entity.getCustomName() != null && ChatColor.stripColor(entity.getCustomName()).equals(entityName)) {
                Bukkit.getServer().call(new PlayerInteractEntityEvent(this, entity));
                return true;
            }
        return false;
    }
}
