/* Stand-in for the Bukkit API's Bukkit: the calls that Main makes, answered by the stand-in server. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static final PluginManager pluginManager = new PluginManager();

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return StandInServer.player(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return StandInServer.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(new Player(null, id));
    }

    /**
     * Returns nothing in this stub, unlike Bukkit, whose broadcastMessage returns the number of
     * recipients.
     */
    public static void broadcastMessage(String message) {
        for (Player p : StandInServer.players.values()) {
            if (p.getPlayer() != null) {
                p.sendMessage(message);
            }
        }
        StandInServer.console.sendMessage(message);
    }
}
