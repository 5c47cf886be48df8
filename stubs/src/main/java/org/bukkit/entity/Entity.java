// Stand-in for an entity: location, custom name, metadata.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.metadata.MetadataValue;

public class Entity {
    protected Location location;
    private String customName;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public String getCustomName() { return customName; }

    public void setCustomName(String name) { customName = name; }

    /**
     * Replaces any value under the key, whichever plug-in set it, unlike Bukkit, which keeps one
     * value per plug-in.
     */
    public void setMetadata(String key, MetadataValue value) { metadata.put(key, List.of(value)); }

    public boolean hasMetadata(String key) { return metadata.containsKey(key); }

    public List<MetadataValue> getMetadata(String key) { return metadata.getOrDefault(key, List.of()); }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getEntities().stream().filter(e -> e != this && Math.abs(e.location.getX() - location.getX()) <= x
                && Math.abs(e.location.getY() - location.getY()) <= y && Math.abs(e.location.getZ() - location.getZ()) <= z).toList();
    }
}
