// Stand-in for Bukkit's JavaPlugin: the stand-in server creates, sets up, enables and disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin
{
    public Server server;
    public File dataFolder;

    public Server getServer()
    {
        return server;
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    public Logger getLogger()
    {
        return Logger.getLogger(dataFolder.getName());
    }

    /**
     * Abstract here; Bukkit gives onEnable and onDisable empty bodies.
     */
    public abstract void onEnable();

    public abstract void onDisable();

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }
}
