// Stand-in for Bukkit's PlayerInteractEntityEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public record PlayerInteractEntityEvent(Player getPlayer, Entity getRightClicked) {
    /**
     * Does nothing here, so a cancel is lost, unlike Bukkit, where it stops the interaction.
     */
    public void setCancelled(boolean cancelled) { }
}
