// Stand-in for Bukkit's AsyncPlayerChatEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncPlayerChatEvent extends Event
{
    public AsyncPlayerChatEvent(Player player, String message)
    {
        super(player, message);
    }
}
