/*
 * Lets a player spawn a still, glowing, named villager with /rnpc spawn. The other subcommands
 * find a nearby entity by its colour-stripped custom name and either rename it or attach an action
 * string as rAction metadata. Right-clicking any entity carrying that metadata cancels the normal
 * interaction and runs the action: a random teleport, creation of a world for that player, or else
 * a clickable chat link with the string as its URL. Bukkit metadata is held in memory and not
 * saved with the entity, so actions do not survive a restart.
 */
package me.fenritro.plugin;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class rNPC extends JavaPlugin implements Listener, CommandExecutor {

    @Override
    public void onEnable() {
        getCommand("rnpc").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);

        Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "==============================");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "[rNPC] Plugin Enabled! - By Kestrel");
        Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "==============================");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;
        Player player = (Player) sender;

        // Every subcommand, spawn included, needs the name argument.
        if (args.length < 2) {
            player.sendMessage("§cUsage: /rnpc <spawn|rename|link|rtp|world> <Name>");
            return true;
        }

        String sub = args[0].toLowerCase();
        String npcName = args[1];

        if (sub.equals("spawn")) {
            // spawnEntity returns an Entity; with VILLAGER it is a Villager, so the cast holds.
            Villager npc = (Villager) player.getWorld().spawnEntity(player.getLocation(), EntityType.VILLAGER);
            // With AI off the villager stays where it spawned and does not wander.
            npc.setAI(false);
            npc.setCustomName(npcName); 
            npc.setCustomNameVisible(true);
            npc.setGlowing(true);
            player.sendMessage("§aNPC '" + npcName + "' spawned! Use /rnpc rename to add colors.");
            return true;
        }

        // Find the nearby entity whose name, without colors, matches the given name
        Entity target = null;
        // The search box reaches 20 blocks each way from the player, and the first match in the
        // returned order wins when names repeat.
        for (Entity e : player.getNearbyEntities(20, 20, 20)) {
            if (e.getCustomName() != null && ChatColor.stripColor(e.getCustomName()).equals(npcName)) {
                target = e;
                break;
            }
        }

        if (target == null) {
            player.sendMessage("§cNo NPC found with name: " + npcName);
            return true;
        }

        // Words from the third argument on are joined with spaces and & codes become colour codes,
        // e.g. "&6Shop" shows gold "Shop" while lookups still match "Shop" after stripping.
        if (sub.equals("rename") && args.length >= 3) {
            StringBuilder sb = new StringBuilder();
            for (int i = 2; i < args.length; i++) sb.append(args[i]).append(" ");
            String newName = ChatColor.translateAlternateColorCodes('&', sb.toString().trim());
            target.setCustomName(newName);
            player.sendMessage("§aNPC name updated to: " + newName);
        } 
        else if (sub.equals("link") && args.length >= 3) {
            // The third argument is stored as given; rename or link with fewer than three
            // arguments changes nothing yet still returns true.
            target.setMetadata("rAction", new FixedMetadataValue(this, args[2]));
            player.sendMessage("§eLink action set for " + npcName);
        } 
        else if (sub.equals("rtp")) {
            target.setMetadata("rAction", new FixedMetadataValue(this, "RTP"));
            player.sendMessage("§b" + npcName + " is now an RTP NPC!");
        } 
        else if (sub.equals("world")) {
            target.setMetadata("rAction", new FixedMetadataValue(this, "WORLD"));
            player.sendMessage("§d" + npcName + " is now a World Creator!");
        }
        return true;
    }

    @EventHandler
    public void onNPCClick(PlayerInteractEntityEvent event) {
        Entity npc = event.getRightClicked();
        Player player = event.getPlayer();

        if (npc.hasMetadata("rAction")) {
            event.setCancelled(true);
            // Only the first metadata value is read.
            String action = npc.getMetadata("rAction").get(0).asString();

            if (action.equals("RTP")) {
                // Math.random()*2000 lies in [0, 2000), truncation and -1000 give -1000 to 999,
                // e.g. 0.75 → 1500 → 500, always around the world origin.
                int x = (int) (Math.random() * 2000) - 1000;
                int z = (int) (Math.random() * 2000) - 1000;
                // Placing the player at y + 1 puts their feet one block above the highest block at
                // that column.
                int y = player.getWorld().getHighestBlockYAt(x, z);
                player.teleport(new Location(player.getWorld(), x, y + 1, z));
                player.sendMessage("§b§lRTP > §fTeleported!");
            } 
            else if (action.equals("WORLD")) {
                player.sendMessage("§eCreating your private vanilla world...");
                // The world name is the player's name plus "_world"; createWorld loads that world
                // if it exists and generates it otherwise.
                World w = Bukkit.createWorld(new WorldCreator(player.getName() + "_world"));
                player.teleport(w.getSpawnLocation());
                player.sendMessage("§aWelcome to your world!");
            }
            else {
                // Any action other than RTP or WORLD is treated as a URL.
                TextComponent msg = new TextComponent("§6§l[CLICK TO OPEN LINK]");
                msg.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, action));
                player.spigot().sendMessage(msg);
            }
        }
    }
}
