// Bukkit API stand-in: a console server running the plugin and the lines README.md lists.
package org.bukkit;

import java.io.File;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final File folder;
    private JavaPlugin plugin;

    public Server(File folder) throws ReflectiveOperationException {
        this.folder = folder;
        Bukkit.server = this;
        loadPlugin();
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        Server server = new Server(new File(args[0]));
        Scanner in = new Scanner(System.in);
        for (String line = ""; !line.equals("stop") && in.hasNextLine(); ) {
            line = in.nextLine().trim();
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot run: " + line);
            }
        }
        server.run("stop");
    }

    /**
     * The console sender here only prints each message to standard output; Bukkit's is a full
     * ConsoleCommandSender with permissions.
     */
    public CommandSender getConsoleSender() {
        return System.out::println;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @SuppressWarnings("unchecked")
    private void loadPlugin() throws ReflectiveOperationException {
        // Only main, name and commands are read from plugin.yml; Bukkit also checks versions,
        // dependencies and permissions.
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")), ((Map<String, ?>) description.get("commands")).keySet());
        pluginManager.enablePlugin(plugin);
    }

    public void run(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ");
        Player player = players.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            // Here stop only disables the plugin and keeps the players, so later lines still run,
            // unlike a real server stop.
            case "stop", "reload" -> {
                pluginManager.disablePlugin(plugin);
                if (words[0].equals("reload")) {
                    loadPlugin();
                }
            }
            case "join" -> {
                players.put(words[1], new Player(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length))));
                pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
            }
            case "quit" -> {
                PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
                pluginManager.callEvent(event);
                System.out.println(event.getQuitMessage());
                players.remove(player.getName());
            }
            case "see" -> System.out.println(player.getName() + " sees " + players.values().stream()
                    .filter(other -> other != player && player.canSee(other)).map(Player::getName).toList());
            default -> {
                CommandSender sender = line.startsWith("/") ? getConsoleSender() : players.get(words[0]);
                String[] typed = line.substring(line.indexOf('/') + 1).split(" ");
                Command command = plugin.getCommand(typed[0]);
                if (command == null || command.getExecutor() == null) {
                    sender.sendMessage("Unknown command: /" + typed[0]);
                } else {
                    command.getExecutor().onCommand(sender, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
                }
            }
        }
    }
}
