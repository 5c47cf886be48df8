/*
 * Gates each joining player behind a password. Unless premium bypass, an earlier login this
 * session or a matching saved IP lets them through, the player is added to needsLogin, blinded,
 * given zero walk speed and moved to the auth spawn. Two repeating tasks then run: a title and
 * chat prompt, and a boss-bar countdown that kicks the player at zero. Both tasks poll needsLogin
 * each second and cancel themselves once the player leaves it or goes offline. A successful
 * /register or /login ends in finishLogin, which undoes all of this and moves the player to the
 * main spawn; password hashes, saved IPs and both spawns are kept in the plugin config.
 */
package me.fenritro.plugin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class rLogin extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Players who must still authenticate; onMove, both UI tasks and onQuit all key off membership
     * here.
     */
    private final HashSet<UUID> needsLogin = new HashSet<>();
    /**
     * Countdown bar for each waiting player, removed through removeUI.
     */
    private final HashMap<UUID, BossBar> bossBars = new HashMap<>();
    /**
     * Seconds left for each waiting player, decremented once per run of the countdown task.
     */
    private final HashMap<UUID, Integer> countdowns = new HashMap<>();
    /**
     * Players authenticated or auto-logged-in since joining; onQuit drops the entry, and onCommand
     * uses it to refuse a second /login or /register.
     */
    private final HashSet<UUID> sessionLogged = new HashSet<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no config file exists yet, so admin edits and
        // stored users are kept.
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null for a name not declared in plugin.yml, so all five commands must
        // be declared there.
        getCommand("login").setExecutor(this);
        getCommand("register").setExecutor(this);
        getCommand("setauthspawn").setExecutor(this);
        getCommand("setmainspawn").setExecutor(this);
        getCommand("changepass").setExecutor(this);
        getLogger().info("rLogin Enabled!");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        UUID id = p.getUniqueId();
        e.setJoinMessage("");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.8f);

        // Bypass needs both the config flag and a server in online mode; such players skip the
        // prompt entirely and are marked logged in.
        if (getConfig().getBoolean("premium-bypass") && Bukkit.getServer().getOnlineMode()) {
            sessionLogged.add(id);
            teleportTo(p, "main-spawn");
            showAutoLoginUI(p);
            return;
        }

        String ip = p.getAddress().getAddress().getHostAddress();
        // The IP check compares the current address text with the one stored under users-ip at
        // registration; only /register writes it, so a player on a different address is prompted
        // again.
        if (sessionLogged.contains(id) || (getConfig().getBoolean("ip-auto-login") && ip.equals(getConfig().getString("users-ip." + id)))) {
            teleportTo(p, "main-spawn");
            showAutoLoginUI(p);
        } else {
            needsLogin.add(id);
            // 999999 ticks is long enough that the effect is removed explicitly by finishLogin or
            // onQuit rather than by expiring.
            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 999999, 1, true, false));
            // Zero walk speed plus onMove's horizontal block holds the player in place; 0.2 is
            // written back on login or quit.
            p.setWalkSpeed(0);
            teleportTo(p, "auth-spawn");
            // Fixed at join, this picks register or login wording for every prompt of this
            // session.
            boolean registered = getConfig().contains("users." + id);
            startPersistentUI(p, registered);
            startBossBarCountdown(p);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        sessionLogged.remove(p.getUniqueId());
        // remove returns true only for a player still waiting, so effects are undone only for
        // those.
        if (needsLogin.remove(p.getUniqueId())) {
            p.removePotionEffect(PotionEffectType.BLINDNESS);
            p.setWalkSpeed(0.2f);
        }
    }

    /**
     * Runs every 20 ticks from the first tick; each title shows for 25 ticks with a 5-tick fade,
     * so it stays on screen between runs, and runs 0, 5, 10 and so on also post the chat hint.
     */
    private void startPersistentUI(Player p, boolean registered) {
        new BukkitRunnable() {
            int chatTimer = 0;
            public void run() {
                // The task cancels itself here and nothing else stops it.
                if (p.isOnline() && needsLogin.contains(p.getUniqueId())) {
                    String title = "§f§lrLogin §6»»";
                    String sub = registered ? "§fLogin using §e/login <password>" : "§aRegister using §e/register <password> <repeat>";
                    p.sendTitle(title, sub, 0, 25, 5);

                    if (chatTimer % 5 == 0) {
                        String msg = registered ? "§a§lrLogin §7>> §fUse §a/login §e<password>" : 
                                                  "§a§lrLogin §7>> §fUse §a/register §e<password> <repeat>";
                        p.sendMessage(msg);
                    }
                    chatTimer++;
                } else {
                    this.cancel();
                }
            }
        }.runTaskTimer(this, 0, 20L);
    }

    /**
     * Counts down from auth-time seconds, default 60, with the first run one second after start.
     * With 60, left reaches 10 on run 50, the ping sounds for left 10 down to 1, and run 60 kicks.
     */
    private void startBossBarCountdown(Player p) {
        UUID id = p.getUniqueId();
        int time = getConfig().getInt("auth-time", 60);
        countdowns.put(id, time);
        BossBar bar = Bukkit.createBossBar("§7rLogin §6» §fTime: §e" + time + "s", BarColor.RED, BarStyle.SOLID);
        bar.addPlayer(p);
        bossBars.put(id, bar);

        new BukkitRunnable() {
            public void run() {
                // removeUI does nothing when finishLogin has already taken the bar away.
                if (!p.isOnline() || !needsLogin.contains(id)) { removeUI(id); this.cancel(); return; }
                int left = countdowns.get(id) - 1;
                countdowns.put(id, left);
                if (left <= 10 && left > 0) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                // The kick path returns before the bar update, so setProgress never receives zero
                // or less; an auth-time of 0 or below kicks on the first run.
                if (left <= 0) {
                    p.kickPlayer("§c§lrLogin §7» §fAuthentication time expired!");
                    removeUI(id);
                    this.cancel();
                    return;
                }
                // Casting to double keeps the fraction, e.g. 30 / 60.0 = 0.5 fills half the bar.
                bar.setProgress(left / (double) time);
                bar.setTitle("§7rLogin §6» §fTime: §e" + left + "s");
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    /**
     * needsLogin is cleared first because the prompt and countdown tasks poll it to stop; adding
     * to sessionLogged makes later /login or /register refuse.
     */
    private void finishLogin(Player p) {
        UUID id = p.getUniqueId();
        needsLogin.remove(id);
        removeUI(id);
        sessionLogged.add(id);
        p.removePotionEffect(PotionEffectType.BLINDNESS);
        p.setWalkSpeed(0.2f);
        teleportTo(p, "main-spawn");
        p.sendTitle("§a§lSuccess!", "§fAuthenticated successfully", 10, 40, 10);
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders get no reply, and returning true suppresses the
        // usage text.
        if (!(sender instanceof Player)) return true;
        Player p = (Player) sender;
        UUID id = p.getUniqueId();

        // Only login and register are refused here; changepass and the spawn commands still pass.
        if (sessionLogged.contains(id) && (cmd.getName().equalsIgnoreCase("login") || cmd.getName().equalsIgnoreCase("register"))) {
            p.sendMessage("§c§lrLogin §7| §fYou are already logged in!");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return true;
        }

        // Without rlogin.admin these fall through to return false, since no later branch matches
        // their names.
        if (cmd.getName().equalsIgnoreCase("setauthspawn") && p.hasPermission("rlogin.admin")) {
            saveLocation(p.getLocation(), "auth-spawn"); p.sendMessage("§a§lrLogin §7» §fAuth spawn set!"); return true;
        }
        if (cmd.getName().equalsIgnoreCase("setmainspawn") && p.hasPermission("rlogin.admin")) {
            saveLocation(p.getLocation(), "main-spawn"); p.sendMessage("§a§lrLogin §7» §fMain spawn set!"); return true;
        }

        if (cmd.getName().equalsIgnoreCase("register")) {
            // Arguments past the second are ignored.
            if (args.length < 2) { 
                p.sendMessage("§c§lrLogin §7| §cUsage: /register <password> <repeat>");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true; 
            }

            if (getConfig().contains("users." + id)) {
                p.sendMessage("§c§lrLogin §7| §cYou are already registered!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true;
            }

            if (!args[0].equals(args[1])) {
                p.sendMessage("§c§lrLogin §7| §cPasswords do not match!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true;
            }

            // The stored value is a fresh random hex salt, a colon and the PBKDF2 hex; the current
            // IP is saved for IP auto-login.
            getConfig().set("users." + id, hash(args[0]));
            getConfig().set("users-ip." + id, p.getAddress().getAddress().getHostAddress());
            saveConfig();
            finishLogin(p);
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("login")) {
            if (args.length < 1) { 
                p.sendMessage("§c§lrLogin §7| §cUsage: /login <password>");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true; 
            }

            if (!getConfig().contains("users." + id)) {
                p.sendMessage("§c§lrLogin §7| §cYou are not registered!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true;
            }

            // matches re-derives the hash from the typed password with the stored salt and
            // compares the whole strings.
            if (matches(args[0], getConfig().getString("users." + id))) finishLogin(p);
            else {
                p.sendMessage("§c§lrLogin §7| §cWrong password!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            }
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("changepass")) {
            // The new password gets a fresh salt on saving; the stored IP is left unchanged.
            if (args.length < 3) { 
                p.sendMessage("§c§lrLogin §7| §cUsage: /changepass <current> <new> <confirm>");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true; 
            }
            if (!matches(args[0], getConfig().getString("users." + id))) {
                p.sendMessage("§c§lrLogin §7| §cCurrent password wrong!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true;
            }
            if (!args[1].equals(args[2])) { 
                p.sendMessage("§c§lrLogin §7| §cNew passwords do not match!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return true; 
            }
            getConfig().set("users." + id, hash(args[1]));
            saveConfig();
            p.sendMessage("§a§lrLogin §7| §fPassword changed successfully!");
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
            return true;
        }
        return false;
    }

    /**
     * Sent 5 ticks after join, once onJoin has returned and its teleport has run.
     */
    private void showAutoLoginUI(Player p) {
        new BukkitRunnable() { public void run() { 
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.8f);
            p.sendTitle("§a§lrLogin", "§fAuto logged in via IP", 10, 40, 10); 
            p.sendMessage("§a§lrLogin §7| §fWelcome back!"); 
        }}.runTaskLater(this, 5L);
    }

    /**
     * Hides the bar from every viewer before dropping it; an id without a bar is ignored.
     */
    private void removeUI(UUID id) {
        if (bossBars.containsKey(id)) { bossBars.get(id).removeAll(); bossBars.remove(id); }
    }

    /**
     * Stores the world name and five coordinates under path, in the layout teleportTo reads back,
     * and writes the file at once.
     */
    private void saveLocation(Location loc, String path) {
        getConfig().set(path + ".world", loc.getWorld().getName());
        getConfig().set(path + ".x", loc.getX()); getConfig().set(path + ".y", loc.getY());
        getConfig().set(path + ".z", loc.getZ()); getConfig().set(path + ".yaw", loc.getYaw());
        getConfig().set(path + ".pitch", loc.getPitch()); saveConfig();
    }

    private void teleportTo(Player p, String path) {
        // A spawn never set, or one whose world is not loaded, leaves the player where they are.
        if (!getConfig().contains(path)) return;
        World world = Bukkit.getWorld(getConfig().getString(path + ".world"));
        if (world == null) return;
        p.teleport(new Location(world, getConfig().getDouble(path + ".x"), getConfig().getDouble(path + ".y"),
                getConfig().getDouble(path + ".z"), (float) getConfig().getDouble(path + ".yaw"), (float) getConfig().getDouble(path + ".pitch")));
    }

    /**
     * 16 bytes from SecureRandom on each call, so one password stored twice gives different
     * strings.
     */
    private String hash(String input) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hash(input, salt);
    }

    private boolean matches(String input, String stored) {
        // String.valueOf turns a null stored value into the text "null". A value with a colon,
        // like "ab12:cd34", gives two parts and its salt is parsed from the first; a value without
        // one gives one part, so the unsalted SHA-256 path is used and bare digests are compared.
        String[] parts = String.valueOf(stored).split(":");
        return hash(input, parts.length > 1 ? HexFormat.of().parseHex(parts[0]) : null).equals(stored);
    }

    // "salt:PBKDF2"; no salt: older configs' SHA-256
    private String hash(String input, byte[] salt) {
        // Salted output is 32 hex salt characters, a colon and 64 hex hash characters from the
        // 256-bit PBKDF2 key at 600000 iterations; unsalted output is 64 hex characters. Any
        // exception returns an empty string.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = salt == null ? md.digest(input.getBytes(StandardCharsets.UTF_8))
                    : SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(input.toCharArray(), salt, 600000, 256)).getEncoded();
            StringBuilder sb = new StringBuilder(salt == null ? "" : HexFormat.of().formatHex(salt) + ":");
            // %02x keeps leading zeros, giving two lowercase digits per byte, the same case
            // HexFormat uses for the salt.
            for (byte b : bytes) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { return ""; }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // Applies only while the player is in needsLogin; finishLogin and onQuit remove the entry.
        if (needsLogin.contains(e.getPlayer().getUniqueId())) {
            // Only horizontal movement is blocked; looking around and falling stay allowed
            if (e.getFrom().getX() != e.getTo().getX() || e.getFrom().getZ() != e.getTo().getZ()) e.setTo(e.getFrom());
        }
    }

}
