// Stand-in for Bukkit's Player: offline-mode UUID, display and tab-list names.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender
{
    public String displayName;
    public String playerListName;

    public Player(String name, PrintStream out)
    {
        super(name, out);
        displayName = playerListName = name;
    }

    public UUID getUniqueId()
    {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }

    public void setDisplayName(String name)
    {
        // Stores null as is, where Bukkit falls back to the account name.
        displayName = name;
    }

    public void setPlayerListName(String name)
    {
        playerListName = name;
    }
}
