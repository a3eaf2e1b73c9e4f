// Stand-in for what Bukkit's player events share: the player, and the message the server prints.
package org.bukkit.event;

import org.bukkit.entity.Player;

public class Event
{
    public String message;
    private final Player player;

    public Event(Player player, String message)
    {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer()
    {
        return player;
    }
}
