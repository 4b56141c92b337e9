/*
 * Implements a vanish toggle for a Bukkit server. The plugin object is both the command executor
 * and the event listener, and every vanish change goes through vanishPlayer or showPlayer. Those
 * two methods keep three things in step: the in-memory vanishedPlayers set, the per-viewer
 * hidePlayer and showPlayer calls, and the players.<uuid>.vanished flag in config.yml, which is
 * saved on each change. The saved flag outlives quits and restarts, so onEnable and onPlayerJoin
 * read it to vanish players again. Chat text comes from messages.yml through getMessage, which
 * adds the configured prefix and translates & colour codes.
 */
package net.cysavik.cvanish;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CVanish extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Holds live Player objects, not UUIDs, so entries mean something only while the player is
     * online. onPlayerQuit removes them, and the config flag carries the state across sessions.
     */
    private Set<Player> vanishedPlayers = new HashSet<>();
    private File messagesFile;
    private FileConfiguration messages;

    @Override
    public void onEnable() {
        // The config must exist before checkPluginVersion reads plugin-version and before saved
        // vanish flags are restored. saveDefaultConfig leaves an existing config.yml untouched.
        saveDefaultConfig();
        createMessagesFile();

        // On a mismatch the plugin disables itself and returns before commands and listeners are
        // registered, so none of its handlers run.
        if (!checkPluginVersion()) {
            getServer().getConsoleSender().sendMessage(ChatColor.RED + "[cvanish] Plugin version mismatch! Please restore the correct version in the config.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Register Command
        getCommand("cvanish").setExecutor(this);
        getCommand("cvanishreload").setExecutor(this);
        getCommand("cvanishauthor").setExecutor(this);
        getCommand("cvanishhelp").setExecutor(this);

        // Register Events
        getServer().getPluginManager().registerEvents(this, this);

        // Re-vanish online players whose saved state is vanished
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Covers players already online when the plugin enables, since no join event fires for
            // them. notify is false, so no vanish_enabled message is sent.
            if (player.hasPermission("cvanish.vanish") && getConfig().getBoolean("players." + player.getUniqueId() + ".vanished", false)) {
                vanishPlayer(player, false);
            }
        }

        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[cvanish] " + ChatColor.AQUA + "Plugin Started Successfully !");
    }

    @Override
    public void onDisable() {
        // Make all vanished players visible on disable, keeping their saved flag
        for (Player player : new HashSet<>(vanishedPlayers)) {
            // Iterates over a copy because showPlayer removes each player from vanishedPlayers
            // while the loop runs.
            showPlayer(player);
            // showPlayer has just written false, so this overwrite restores true and the player is
            // vanished again on the next enable or join.
            getConfig().set("players." + player.getUniqueId() + ".vanished", true);
            saveConfig();
        }
        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[cvanish] " + ChatColor.RED + "Plugin Stopped Successfully !");
        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[cvanish] " + ChatColor.RED + "Thanks for using !");
    }

    private boolean checkPluginVersion() {
        // A missing plugin-version key gives null, which equals rejects, so the plugin disables
        // itself.
        return "1.0.0".equals(getConfig().getString("plugin-version"));
    }

    private void createMessagesFile() {
        messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // mkdirs creates the data folder if absent. saveResource then copies the bundled
            // messages.yml without replacing an existing file.
            messagesFile.getParentFile().mkdirs();
            saveResource("messages.yml", false);
        }
        // Runs again on each reload command, so edits to messages.yml take effect without a
        // restart.
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    private String getMessage(String path) {
        String prefix = getConfig().getString("prefix", "");
        // A missing key falls back to a "Message not found" text naming the path. The prefix is
        // joined before translation, so & codes in both parts are converted; for example, a prefix
        // of "&7[V] " gives a grey tag in front of the message.
        return ChatColor.translateAlternateColorCodes('&', prefix + messages.getString(path, "Message not found: " + path));
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Joiners without cvanish.vanish must have every currently vanished player hidden, because
        // vanishPlayer only hid them from players online at that time.
        if (!player.hasPermission("cvanish.vanish")) {
            for (Player vanished : vanishedPlayers) {
                player.hidePlayer(vanished);
            }
        }
        // The staff rule is checked first, so a staff member is vanished on join whatever the
        // saved flag says. Either branch sets and saves the flag as true.
        if (getConfig().getBoolean("vanish-staff-onjoin", false) && player.hasPermission("cvanish.staff")) {
            vanishPlayer(player, false);
            player.sendMessage(getMessage("join_vanish"));
        } else if (getConfig().getBoolean("players." + player.getUniqueId() + ".vanished", false)) {
            vanishPlayer(player, false);
            player.sendMessage(getMessage("join_vanish"));
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The player leaves vanishedPlayers on quit; the saved flag keeps them vanished on rejoin.
        if (vanishedPlayers.remove(player)) {
            event.setQuitMessage(getMessage("leave_vanish").replace("{player}", player.getName()));
        }
    }

    private void vanishPlayer(Player player, boolean notify) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Holders of cvanish.vanish keep seeing the vanished player; onPlayerJoin hides them
            // from players who join later.
            if (!p.hasPermission("cvanish.vanish")) {
                p.hidePlayer(player);
            }
        }
        // The set ignores duplicates, so calling this for an already vanished player leaves a
        // single entry.
        vanishedPlayers.add(player);
        getConfig().set("players." + player.getUniqueId() + ".vanished", true);
        saveConfig();

        if (notify) {
            player.sendMessage(getMessage("vanish_enabled"));
        }
    }

    private void showPlayer(Player player) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Shows the player to every online player, including those with cvanish.vanish who
            // could already see them.
            p.showPlayer(player);
        }
        vanishedPlayers.remove(player);
        getConfig().set("players." + player.getUniqueId() + ".vanished", false);
        saveConfig();

        player.sendMessage(getMessage("vanish_disabled"));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Matches on the command's registered name. Each handled branch returns true so Bukkit
        // does not print the usage text; any other name returns false.
        if (cmd.getName().equalsIgnoreCase("cvanish") || cmd.getName().equalsIgnoreCase("cv") || cmd.getName().equalsIgnoreCase("vanish")) {
            handleVanishCommand(sender);
            return true;
        } else if (cmd.getName().equalsIgnoreCase("cvanishreload")) {
            handleReloadCommand(sender);
            return true;
        } else if (cmd.getName().equalsIgnoreCase("cvanishauthor")) {
            handleAuthorCommand(sender);
            return true;
        } else if (cmd.getName().equalsIgnoreCase("cvanishhelp")) {
            handleHelpCommand(sender);
            return true;
        }
        return false;
    }

    private void handleVanishCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("cvanish.vanish")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }

        // The toggle is decided by membership in the set, not by the config flag; vanishPlayer and
        // showPlayer update both together.
        if (vanishedPlayers.contains(player)) {
            showPlayer(player);
        } else {
            vanishPlayer(player, true);
        }
    }

    private void handleReloadCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("cvanish.reload")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }

        // Reloads config.yml from disk and re-reads messages.yml, so later getMessage calls use
        // the new prefix and texts.
        reloadConfig();
        createMessagesFile();
        player.sendMessage(getMessage("Plugin Successfully reloaded !"));
    }

    private void handleAuthorCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }

        Player player = (Player) sender;
        player.sendMessage("§2§lPlugin author: §a§lSample_Author");
        player.sendMessage("§b§l» §3Website:§a https://plugin-author.example");
        player.sendMessage("§b§l» §3Spigot Page:§a https://www.spigotmc.org/members/sample-author.1/");
    }

    private void handleHelpCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }

        Player player = (Player) sender;
        // The help text is hard-coded rather than read from messages.yml, so it gets no prefix and
        // no & translation.
        player.sendMessage(ChatColor.GREEN + "CVanish Commands:");
        player.sendMessage(ChatColor.AQUA + "/cvanish - Toggle vanish mode");
        player.sendMessage(ChatColor.AQUA + "/cvanishreload - Reload the plugin configuration");
        player.sendMessage(ChatColor.AQUA + "/cvanishauthor - Show plugin author information");
        player.sendMessage(ChatColor.AQUA + "/cvanishhelp - Show this help message");
    }
}
