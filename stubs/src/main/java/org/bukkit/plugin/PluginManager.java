/* Stand-in for the Bukkit API's PluginManager: a disabled plug-in's commands no longer run. */
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    /**
     * Calls no onDisable, unlike Bukkit.
     */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }
}
