/*
 * Stand-in for a Minecraft server running Bukkit: loads the plug-in jar named by its argument as a server does,
 * then reads console lines: "op NAME", "NAME /command args" (player NAME in chat), or a console command.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    static final Map<String, Player> players = new HashMap<>();
    static final ConsoleCommandSender console = new ConsoleCommandSender();
    private static final Set<String> commands = new HashSet<>();
    private static JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            type(line);
        }
    }

    @SuppressWarnings("unchecked")
    public static JavaPlugin start(File jar, File workDir) throws Exception {
        players.clear();
        commands.clear();
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, List<String>>>) description.get("commands")).forEach((name, cmd) -> {
            commands.add(name);
            commands.addAll(cmd.getOrDefault("aliases", List.of()));
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.setDataFolder(new File(workDir, "plugins/" + description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    public static void type(String line) {
        String[] words = line.split(" ", 2);
        CommandSender sender = console;
        if (words.length == 2 && words[1].startsWith("/")) {
            Player p = player(words[0]);
            p.setOnline(true);
            sender = p;
            line = words[1].substring(1);
        } else if (words.length == 2 && words[0].equals("op")) {
            player(words[1]).setOp(true);
            return;
        }
        String[] args = line.split(" ");
        if (!commands.contains(args[0].toLowerCase()) || !plugin.isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The result is ignored and an empty Command is passed, unlike Bukkit, which passes the
        // registered command and sends its usage text when onCommand returns false.
        plugin.onCommand(sender, new Command(), args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    static Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes())));
    }
}
