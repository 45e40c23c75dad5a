/*
 * Lets the server console or players post tweets through twitter4j, using OAuth credentials read
 * from config.yml. Console input is posted at once. A player must first pass a ban and allow
 * check, then builds a pending tweet that is held in memory under their name, which they can
 * review with view, post with send, or drop with clear. Admin subcommands edit the "enabled" and
 * "banned" UUID lists in the config and save them to disk. Most user-facing text comes from config
 * keys through message(), which adds the prefix and translates & colour codes.
 */
package com.synonia.YetAnotherTwitterClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class Main extends JavaPlugin {
    /**
     * Pending tweets keyed by player name. The value is the final text, starting with "Name: "
     * unless the player began the message with *. It lives only in this map and is never written
     * to the config.
     */
    private HashMap<String, String> toSend = new HashMap<>();
    /**
     * Default prefix, replaced in onEnable when the config sets one. The error field below is
     * built from this default when the object is created, so a configured prefix does not change
     * error lines.
     */
    private String prefix = ChatColor.WHITE + "[" + ChatColor.AQUA + "Twitter" + ChatColor.WHITE + "] " + ChatColor.BLUE;
    private String error = prefix + ChatColor.DARK_RED + "Error: " + ChatColor.RED;

    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so on a first run the
        // placeholder check below finds "changeme" and disables the plugin.
        saveDefaultConfig();
        // If any one of the four credentials still holds the placeholder, the plugin shuts down.
        if (getConfig().getString("consumerKey").equals("changeme") || getConfig().getString("consumerSecret").equals("changeme")
                || getConfig().getString("accessToken").equals("changeme") || getConfig().getString("accessTokenSecret").equals("changeme")) {
            getLogger().severe("Please setup your config.yml with app details. Plugin disabling.");
            Bukkit.getPluginManager().disablePlugin(this);
            // Returning here skips loading the custom prefix for a plugin that has just been
            // disabled.
            return;
        }
        if (getConfig().getString("prefix") != null) {
            prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix"));
        }
    }

    public boolean onCommand(final CommandSender sender, Command cmd, String label, String[] args) {
        // Console path: there is no permission check and no pending step, and the text is posted
        // immediately.
        if (!(sender instanceof Player)) {
            if (args.length == 0) {
                message("noTweet", sender, true);
                return true;
            }
            StringBuilder sb = new StringBuilder();
            // Joins the arguments with single spaces, and trim drops the trailing one. For
            // example, args ["hello","world"] gives "hello world", which is 11 characters.
            for (int i = 0; i < args.length; i++)
                sb.append(args[i]).append(" ");
            String msg = sb.toString().trim();
            // For a 150-character message this reports 10 characters too long and shows the last
            // 10 characters (substring from 140).
            if (msg.length() > 140) {
                sender.sendMessage(error + "That message is " + ChatColor.GOLD + (msg.length() - 140) + ChatColor.RED + " characters too long (" + msg.substring(140) + ")");
                return true;
            }
            // A new client is built from the current config values on every command, so
            // credentials changed by a reload take effect without restarting.
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setDebugEnabled(true)
                    .setOAuthConsumerKey(getConfig().getString("consumerKey").trim())
                    .setOAuthConsumerSecret(getConfig().getString("consumerSecret").trim())
                    .setOAuthAccessToken(getConfig().getString("accessToken").trim())
                    .setOAuthAccessTokenSecret(getConfig().getString("accessTokenSecret").trim());
            TwitterFactory tf = new TwitterFactory(cb.build());
            Twitter twitter = tf.getInstance();
            try {
                twitter.updateStatus(sb.toString());
                sender.sendMessage("Tweet Successfully Sent!");
            } catch (TwitterException e) {
                // A failed post is only logged, and the console sender gets no message.
                e.printStackTrace();
            }
            return true;
        }
        
        final Player p = (Player) sender;
        
        //Setup the lists for permission etc.
        ArrayList<String> bannedList = new ArrayList<String>();
        // The lists are re-read from config on every command and copied into mutable lists, so the
        // admin code can change them and write them back whole.
        for (String s : getConfig().getStringList("banned")) {
            bannedList.add(s);
        }
        ArrayList<String> enabledList = new ArrayList<String>();
        for (String s : getConfig().getStringList("enabled")) {
            enabledList.add(s);
        }

        //Stop banned players from using the plugin.
        if (bannedList.contains(p.getUniqueId().toString())) {
            // The ban check comes before every other branch, including admin and reload, so a
            // banned UUID is refused even if it is also in the enabled list.
            message("permBan", p);
            return true;
        } else if (!enabledList.contains(p.getUniqueId().toString()) && !p.hasPermission("yatc.admin") && !p.hasPermission("yatc.tweet")) {
            message("noPermission", p);
            return true;
        }

        //No arguments given.
        if (args.length == 0) {
            message("noTweet", p, true);
            return true;
        }

        //Reload
        if (args[0].equalsIgnoreCase("reload") && p.hasPermission("yatc.reload")) {
            // Without yatc.reload this branch is skipped, and "reload" falls through to be treated
            // as tweet text.
            reloadConfig();
            message("reload", p);
            return true;
        }

        //Admin section
        if (args[0].equalsIgnoreCase("admin")) {
            // Admin subcommands need yatc.admin itself; passing the earlier check through
            // yatc.tweet or the enabled list is not enough.
            if (!p.hasPermission("yatc.admin")) {
                message("noPermission", p);
                return true;
            }
            if (args.length == 1) {
                p.sendMessage(prefix + "Welcome to Twitter Admin Section!");
                p.sendMessage(ChatColor.AQUA + "add" + ChatColor.BLUE + " - Authorize player to send tweets.");
                p.sendMessage(ChatColor.AQUA + "remove" + ChatColor.BLUE + " - Revoke players Twitter access.");
                p.sendMessage(ChatColor.AQUA + "list (banned)" + ChatColor.BLUE + " - See list of authorized/banned players");
                p.sendMessage(ChatColor.AQUA + "ban" + ChatColor.BLUE + " - Ban player from Twitter system.");
                return true;
            }
            
            //Add
            if (args[1].equalsIgnoreCase("add")) {
                if (args.length != 3) {
                    p.sendMessage(error + "Usage:" + ChatColor.GOLD + " /twitter admin add <player>");
                    return true;
                }
                OfflinePlayer t = Bukkit.getOfflinePlayer(args[2]);
                if (bannedList.contains(t.getUniqueId().toString())) {
                    p.sendMessage(error + ChatColor.GOLD + t.getName() + ChatColor.RED + " has been banned from twitter.");
                    return true;
                }
                if (enabledList.contains(t.getUniqueId().toString())) {
                    p.sendMessage(error + ChatColor.GOLD + t.getName() + ChatColor.RED + " already has twitter access.");
                    return true;
                }
                // The whole list is written back and saved, so the grant persists across restarts.
                enabledList.add(t.getUniqueId().toString());
                getConfig().set("enabled", enabledList);
                saveConfig();
                p.sendMessage(prefix + ChatColor.GOLD + t.getName() + ChatColor.RED + " has been given twitter access.");
                // getPlayer is non-null only while the target is online, so offline players get no
                // notice.
                if (t.getPlayer() != null) {
                    t.getPlayer().sendMessage(prefix + ChatColor.GREEN + "You have now been granted Twitter access! Use " + ChatColor.GOLD + "/tweet <message>");
                }
                
            //Remove
            } else if (args[1].equalsIgnoreCase("remove")) {
                if (args.length != 3) {
                    p.sendMessage(error + "Usage:" + ChatColor.GOLD + "/twitter admin remove <player>");
                    return true;
                }
                OfflinePlayer t = Bukkit.getOfflinePlayer(args[2]);
                if (!enabledList.contains(t.getUniqueId().toString())) {
                    p.sendMessage(error + ChatColor.GOLD + t.getName() + ChatColor.RED + " does not currently have Twitter access.");
                    return true;
                }
                // Removes one matching UUID string. The banned list is left untouched.
                enabledList.remove(t.getUniqueId().toString());
                getConfig().set("enabled", enabledList);
                saveConfig();
                p.sendMessage(prefix + ChatColor.GOLD + t.getName() + ChatColor.RED + "'s Twitter access has been revoked.");
                
                //List
            } else if (args[1].equalsIgnoreCase("list")) {
                // Only the exact form "list banned" shows bans. Any other third argument falls
                // through to the authorised list.
                if (args.length == 3 && args[2].equalsIgnoreCase("banned")) {
                    p.sendMessage(prefix + ChatColor.RED + "Banned Players:");
                    for (String s : bannedList) {
                        // Each stored entry must be a valid UUID string, or UUID.fromString throws
                        // IllegalArgumentException.
                        OfflinePlayer ofplayer = Bukkit.getOfflinePlayer(UUID.fromString(s));
                        p.sendMessage(ChatColor.GOLD + "- " + ChatColor.AQUA + ofplayer.getName());
                    }
                    return true;
                }
                p.sendMessage(prefix + ChatColor.GREEN + "Authorised Players:");
                for (String s : enabledList) {
                    OfflinePlayer ofplayer = Bukkit.getOfflinePlayer(UUID.fromString(s));
                    p.sendMessage(ChatColor.GOLD + "- " + ChatColor.AQUA + ofplayer.getName());
                }
                
                //Ban
            } else if (args[1].equalsIgnoreCase("ban")) {
                if (args.length != 3) {
                    p.sendMessage(error + "Usage:" + ChatColor.GOLD + "/twitter admin ban <player>");
                    return true;
                }
                OfflinePlayer t = Bukkit.getOfflinePlayer(args[2]);
                // Self-bans are detected by comparing names, not UUIDs.
                if (t.getName().equals(p.getName())) {
                    p.sendMessage(error + "You cannot ban yourself!");
                    return true;
                }
                if (bannedList.contains(t.getUniqueId().toString())) {
                    p.sendMessage(error + ChatColor.GOLD + t.getName() + ChatColor.RED + " has already been banned.");
                    return true;
                }
                // The target stays in the enabled list. The ban still wins because the ban check
                // runs first on every command.
                bannedList.add(t.getUniqueId().toString());
                getConfig().set("banned", bannedList);
                saveConfig();
                p.sendMessage(prefix + ChatColor.GOLD + t.getName() + ChatColor.BLUE + " has now been banned from twitter.");
            } else if (args[1].equalsIgnoreCase("unban") || args[1].equalsIgnoreCase("pardon")) {
                // The banned list can only be shrunk by editing the config file. This branch
                // changes nothing.
                p.sendMessage(error + "For security reasons - you cannot do this from in game.");
            }
            // Unknown admin subcommands fall through to here and do nothing.
            return true;
        } else if (args[0].equalsIgnoreCase("send")) {
            // Only a player with a pending tweet can send. Otherwise the noSend error text is
            // shown.
            if (toSend.containsKey(p.getName())) {
                ConfigurationBuilder cb = new ConfigurationBuilder();
                cb.setDebugEnabled(true)
                        .setOAuthConsumerKey(getConfig().getString("consumerKey").trim())
                        .setOAuthConsumerSecret(getConfig().getString("consumerSecret").trim())
                        .setOAuthAccessToken(getConfig().getString("accessToken").trim())
                        .setOAuthAccessTokenSecret(getConfig().getString("accessTokenSecret").trim());
                TwitterFactory tf = new TwitterFactory(cb.build());
                Twitter twitter = tf.getInstance();
                try {
                    twitter.updateStatus(toSend.get(p.getName()));
                    // The broadcast fills the [player] and [msg] placeholders. For [msg], "Name:"
                    // is stripped from the stored text, so "Steve: hi" becomes " hi". A tweet
                    // created with * has no such prefix and is shown unchanged.
                    Bukkit.broadcastMessage(prefix + ChatColor.translateAlternateColorCodes('&', getConfig().getString("broadcastMessage").replace("[player]", p.getName()).replace("[msg]", toSend.get(p.getName()).replaceFirst(p.getName() + ":", ""))));
                    // The entry is removed only after a successful post, so after a
                    // TwitterException the tweet stays pending and can be sent again.
                    toSend.remove(p.getName());
                } catch (TwitterException e) {
                    e.printStackTrace();
                    p.sendMessage(error + "Your tweet could not be sent. It is still pending.");
                }
            } else {
                message("noSend", p, true);
            }
            return true;
        } else if (args[0].equalsIgnoreCase("view")) {
            if (toSend.containsKey(p.getName())) {
                p.sendMessage(prefix + "Tweet: " + ChatColor.BLUE + toSend.get(p.getName()));
            } else {
                message("nothingPending", p, true);
            }
            return true;
        } else if (args[0].equalsIgnoreCase("clear")) {
            // Reports the tweet as cleared even when nothing was pending.
            toSend.remove(p.getName());
            message("tweetCleared", p);
            return true;
        }
        // Always true at this point, because zero arguments returned earlier.
        if (args.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < args.length; i++)
                sb.append(args[i]).append(" ");
            String msg = sb.toString().trim();
            // The limit applies to the typed text only. The "Name: " prefix added below is not
            // counted.
            if (msg.length() > 140) {
                p.sendMessage(error + "That message is " + ChatColor.GOLD + (msg.length() - 140) + ChatColor.RED + " characters too long (" + msg.substring(140) + ")");
                return true;
            }
            String name = p.getName() + ": ";
            // A leading * posts without the player's name and the * is dropped, so "*hello" is
            // stored as "hello".
            if (msg.startsWith("*")) {
                name = "";
                msg = msg.substring(1);
            }
            // Each player may hold one pending tweet. New text is rejected until they send or
            // clear the old one.
            if (toSend.containsKey(p.getName())) {
                p.sendMessage(error + "You already have a pending tweet. Type " + ChatColor.GOLD + "/twitter clear" + ChatColor.RED + " to clear it or " + ChatColor.GOLD + "/twitter view " + ChatColor.RED + "to view it.");
                return true;
            }
            toSend.put(p.getName(), name + msg);
            p.sendMessage(prefix + ChatColor.GREEN + "Tweet has been created! It says:");
            // Echoes the text without the name prefix that will be included in the post.
            p.sendMessage(ChatColor.BLUE + msg);
            p.sendMessage(ChatColor.GREEN + "Type " + ChatColor.GOLD + "/twitter send" + ChatColor.GREEN + " to send it or " + ChatColor.GOLD + "/twitter clear" + ChatColor.GREEN + " to start again.");
        }
        return true;
    }

    /**
     * Shorthand for a non-error message to a player.
     */
    public void message(String messageKey, Player p) {
        message(messageKey, p, false);
    }

    public void message(String messageKey, CommandSender sender, boolean error) {
        // Builds the line as prefix, then the "error" config text when error is true, then the
        // text for messageKey, and translates & colour codes across the whole line.
        String message = prefix;
        if (error) {
            message = message + getConfig().getString("error");
        }
        message = message + getConfig().getString(messageKey);
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
}
