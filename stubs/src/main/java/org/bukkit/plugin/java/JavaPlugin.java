/* Stand-in for the Bukkit API's JavaPlugin: config.yml in the data folder, defaults from the plug-in jar. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private File configFile;
    private FileConfiguration config;
    private boolean enabled = true;

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        return false;
    }

    public void setDataFolder(File dataFolder) {
        configFile = new File(dataFolder, "config.yml");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Logger getLogger() {
        return Logger.getLogger(getClass().getName());
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // No defaults from the jar's config.yml are attached here, unlike Bukkit, so keys missing
        // from the file read as null.
        config = new FileConfiguration();
        config.load(configFile);
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }
}
