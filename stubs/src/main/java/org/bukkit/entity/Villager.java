// Stand-in for a villager.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends Entity {
    private boolean ai = true, customNameVisible, glowing;

    public Villager(Location location) { super(location); }

    public void setAI(boolean ai) { this.ai = ai; }
    public boolean hasAI() { return ai; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean isGlowing() { return glowing; }
}
