// Stand-in for the Minecraft server: plug-ins, players, worlds, events, ticks; its main is the console.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.command.Command;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    public final Set<String> ops = new HashSet<>();
    final List<Entity> entities = new ArrayList<>();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        createWorld(new WorldCreator("world"));
    }

    public void load(ClassLoader loader) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(loader, this, folder);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /**
     * Reads server.properties on every call and gives false when the file is absent, unlike a real
     * server, which reads its properties once at startup.
     */
    public boolean getOnlineMode() {
        try {
            return Files.readString(new File(folder, "server.properties").toPath()).contains("online-mode=true");
        } catch (IOException absent) {
            return false;
        }
    }

    public Server getPluginManager() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Runs handlers in registration order and rethrows a handler's exception wrapped in
     * IllegalStateException, unlike Bukkit, which orders handlers by priority and logs a handler's
     * exception.
     */
    public <T> T call(T event) {
        for (Listener listener : listeners)
            for (Method method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
        return event;
    }

    public Command getPluginCommand(String name) {
        return plugins.stream().map(plugin -> plugin.getCommand(name)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    public void schedule(BukkitRunnable task) { tasks.add(task); }

    public void tick() { List.copyOf(tasks).stream().filter(BukkitRunnable::tick).forEach(tasks::remove); }

    public World getWorld(String name) { return worlds.get(name); }

    public World createWorld(WorldCreator creator) { return worlds.computeIfAbsent(creator.name(), World::new); }

    public Player join(String name, String ip) {
        Player player = new Player(name, ip, getWorld("world").getSpawnLocation());
        players.put(name, player);
        entities.add(player);
        String message = call(new PlayerJoinEvent(player, "§e" + name + " joined the game")).getJoinMessage();
        if (message != null && !message.isEmpty()) System.out.println(message);
        return player;
    }

    public void quit(Player player) {
        call(new PlayerQuitEvent(player));
        players.remove(player.getName());
        entities.remove(player);
    }

    public Player getPlayer(String name) { return players.get(name); }

    public static void main(String[] jars) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : jars) server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("\n");
        }).start();
        for (;;) {
            server.tick();
            String line = lines.poll();
            if ("\n".equals(line)) return;
            if (line != null) try {
                server.act(line.trim().split(" +", 3));
            } catch (Exception e) {
                System.out.println(e);
            }
            Thread.sleep(50);
        }
    }

    private void act(String[] w) {
        Player player = players.get(w[0]);
        String rest = w.length > 2 ? w[2] : "";
        if (w[0].equals("join")) join(w[1], rest.isEmpty() ? "127.0.0.1" : rest);
        else if (w[0].equals("op")) ops.add(w[1]);
        else if (w[0].equals("quit")) quit(Objects.requireNonNull(players.get(w[1])));
        else if (w[1].startsWith("/")) player.performCommand((w[1] + " " + rest).substring(1).trim());
        else if (w[1].equals("move")) {
            String[] to = rest.split(" ");
            System.out.println(w[0] + " is at " + player.move(Double.parseDouble(to[0]), Double.parseDouble(to[1]), Double.parseDouble(to[2])));
        } else if (w[1].equals("click")) player.click(rest);
        else throw new IllegalArgumentException(w[1]);
    }
}
