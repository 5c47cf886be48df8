// Stand-in for Bukkit's JavaPlugin: made from its plugin.yml, its config.yml in plugins/<name>/.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Server;
import org.bukkit.command.Command;

public class JavaPlugin {
    private final Map<String, Command> commands = new HashMap<>();
    private Server server;
    private String name;
    private File configFile;
    private YamlConfiguration config;

    public static JavaPlugin load(ClassLoader loader, Server server, File serverFolder) throws Exception {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
        plugin.server = server;
        plugin.name = description.getString("name");
        plugin.configFile = new File(serverFolder, "plugins/" + plugin.name + "/config.yml");
        description.getConfigurationSection("commands").getKeys(false).forEach(c -> plugin.commands.put(c, new Command(c)));
        return plugin;
    }

    public void onEnable() { }

    public void saveDefaultConfig() {
        if (!configFile.exists()) try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public YamlConfiguration getConfig() {
        // Reads only the file on disk and sets no defaults from the jar's config.yml, unlike
        // Bukkit, which uses that resource as the config's defaults.
        if (config == null) config = YamlConfiguration.loadConfiguration(configFile);
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Command getCommand(String name) { return commands.get(name); }

    public Server getServer() { return server; }

    public Logger getLogger() { return Logger.getLogger(name); }
}
