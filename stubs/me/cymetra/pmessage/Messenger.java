// Stand-in for pMessage's Messenger: each reply is one coloured line to the sender.
package me.cymetra.pmessage;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger
{
    public Messenger(JavaPlugin plugin)
    {
    }

    public void needPermission(CommandSender sender)
    {
        error(sender, "You don't have permission to do that!");
    }

    public void needPlayer(CommandSender sender)
    {
        error(sender, "You must be a player to do that!");
    }

    public void success(CommandSender sender, String message)
    {
        sender.sendMessage("§a" + message);
    }

    public void error(CommandSender sender, String message)
    {
        sender.sendMessage("§c" + message);
    }
}
