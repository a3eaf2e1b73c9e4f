/*
 * Holds the plug-in's settings in one shared YAML configuration, reached through a singleton.
 * setup must run first, since file and config stay null until it does; it places config.yml in the
 * data folder and loads it. After that, reads and writes go to the in-memory copy. Reads, writes
 * and reloads share the instance's lock, while getConfig returns the current object without it.
 */
package me.cymetra.nicknamerplus;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class SettingsManager
{
    private static final SettingsManager instance = new SettingsManager();
    private File file;
    private YamlConfiguration config;

    public static SettingsManager getInstance()
    {
        return instance;
    }

    // Writes the default config.yml into the data folder when it is missing, then loads it.
    public void setup(JavaPlugin plugin)
    {
        file = new File(plugin.getDataFolder(), "config.yml");
        try
        {
            if(!file.exists())
            {
                file.getParentFile().mkdirs();
                Files.copy(SettingsManager.class.getResourceAsStream("/config.yml"), file.toPath());
            }
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
        reloadConfig();
    }

    public YamlConfiguration getConfig()
    {
        return config;
    }

    public synchronized void reloadConfig()
    {
        // A new object replaces config, so a reference got earlier from getConfig keeps showing
        // the old values.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized boolean exists(String path)
    {
        return config.contains(path);
    }

    public synchronized Object get(String path)
    {
        return config.get(path);
    }

    // Writes the file at once: onDisable saves nothing.
    public synchronized void set(String path, Object value)
    {
        config.set(path, value);
        try
        {
            config.save(file);
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
