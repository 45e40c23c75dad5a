/* Stand-in for the Bukkit API's Player: operators hold every permission, others none. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements OfflinePlayer {
    private final UUID id;
    private boolean op;
    private boolean online;

    public Player(String name, UUID id) {
        super(name);
        this.id = id;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Player getPlayer() {
        return online ? this : null;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        // Every permission follows op here; Bukkit also applies each permission's declared
        // default.
        return op;
    }
}
