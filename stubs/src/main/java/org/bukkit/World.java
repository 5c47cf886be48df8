// Stand-in for a world: flat, one ground height.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.*;

public class World {
    private static final int GROUND = 64;
    private final String name;

    World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Ignores x and z and always gives 64, unlike Bukkit, which reads the world's terrain.
     */
    public int getHighestBlockYAt(int x, int z) { return GROUND; }

    public Location getSpawnLocation() { return new Location(this, 0, GROUND + 1, 0); }

    public Entity spawnEntity(Location location, EntityType type) {
        Villager villager = new Villager(location);
        Bukkit.server.entities.add(villager);
        return villager;
    }

    public List<Entity> getEntities() { return Bukkit.server.entities.stream().filter(e -> e.getWorld() == this).toList(); }
}
