// Stand-in for Bukkit's BukkitRunnable: a task run on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long wait, period;
    private boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        wait = delay;
        this.period = period;
        plugin.getServer().schedule(this);
    }

    public void runTaskLater(JavaPlugin plugin, long delay) { runTaskTimer(plugin, delay, 0); }

    /**
     * Works before the task is scheduled, unlike Bukkit, which throws IllegalStateException for a
     * task not yet scheduled.
     */
    public void cancel() { cancelled = true; }

    // true once done
    public boolean tick() {
        if (!cancelled && --wait <= 0) {
            run();
            if (period > 0) wait = period;
            else cancel();
        }
        return cancelled;
    }
}
