/*
 * Keeps a nickname for each player in a settings store keyed by the player's UUID and applies it
 * as the display name and the tab-list name. When the nickname differs from the account name, the
 * applied name is wrapped in the configured prefix and suffix. setPlayer is the central step: the
 * join, quit, chat and death handlers call it first, then join, quit and death rebuild the same
 * decorated name and substitute it for the account name in the server's message. The /nickname
 * command reloads the configuration or stores a new nickname, charging a cost through Vault when
 * an economy was found at enable time.
 */
package me.cymetra.nicknamerplus;

import java.io.IOException;

import me.cymetra.pmessage.Messenger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class NicknamerPlus extends JavaPlugin implements Listener
{
    /**
     * Shared by every handler and the command; onEnable calls setup(this) on it before nicknames
     * are applied to players already online.
     */
    SettingsManager settings = SettingsManager.getInstance();
    /**
     * Created only when the pMessage plugin is enabled, and used for every reply the command
     * sends.
     */
    Messenger msg;
    /**
     * Stays null when Vault or an Economy provider is missing, and then setting a nickname costs
     * nothing.
     */
    public static Economy econ = null;

    /**
     * Writes a default Nick equal to the account name only the first time a UUID is seen, but
     * overwrites Actual on every call, so Actual follows the current account name. For example,
     * with Nick "&bSky", Actual "Steve" and prefix "[N]", the result is RESET, "[N]", RESET, then
     * "Sky" in aqua.
     */
    private synchronized void setPlayer(Player p)
    {
        if(!settings.exists("Players." + p.getUniqueId().toString()))
        {
            settings.set("Players." + p.getUniqueId().toString() + ".Nick", p.getName());
        }
        settings.set("Players." + p.getUniqueId().toString() + ".Actual", p.getName());
        // Alternate colour codes such as &b in the stored nickname become real colour codes here.
        String toReplace = ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("Players." + p.getUniqueId().toString() + ".Nick")));
        // Compares the raw stored strings, so "&aSteve" for the account Steve counts as different
        // and still gets the prefix.
        if(settings.exists("nickname-prefix") && settings.exists("Players." + p.getUniqueId().toString()) && !settings.get("Players." + p.getUniqueId().toString() + ".Nick").equals(settings.get("Players." + p.getUniqueId().toString() + ".Actual")))
        {
            // The RESET codes on both sides stop the prefix's colours from running into the
            // nickname, and the nickname's own colours from running into the prefix.
            toReplace = ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-prefix"))) + ChatColor.RESET + toReplace;
        }
        if(settings.exists("nickname-suffix") && settings.exists("Players." + p.getUniqueId().toString()) && !settings.get("Players." + p.getUniqueId().toString() + ".Nick").equals(settings.get("Players." + p.getUniqueId().toString() + ".Actual")))
        {
            toReplace += ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-suffix"))) + ChatColor.RESET;
        }
        // Both names are set from one string, so chat and the tab list always show the same
        // decorated name.
        p.setDisplayName(toReplace);
        p.setPlayerListName(toReplace);
    }

    /**
     * Events are registered and the settings set up before the loop, which applies nicknames to
     * players who were already online when the plugin was enabled.
     */
    public void onEnable()
    {
        if(!setupEconomy())
        {
            getLogger().severe("No Vault Found! Economy Features are Disabled!");
        }
        if(getServer().getPluginManager().isPluginEnabled("pMessage"))
        {
            msg = new Messenger(this);
        }
        try
        {
            // If Metrics fails to start, the error is only logged and enabling carries on.
            Metrics metrics = new Metrics(this);
            metrics.start();
        }
        catch(IOException e)
        {
            getLogger().severe("Could not connect to Metrics!");
        }
        getServer().getPluginManager().registerEvents(this, this);
        settings.setup(this);
        for(Player p : getServer().getOnlinePlayers())
        {
            setPlayer(p);
        }
    }

    public void onDisable()
    {
        settings.reloadConfig();
    }

    /**
     * Returns false when Vault is not installed or no Economy provider is registered; otherwise
     * econ holds the provider.
     */
    private boolean setupEconomy()
    {
        if(getServer().getPluginManager().getPlugin("Vault") == null)
        {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if(rsp == null)
        {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    /**
     * At HIGHEST priority this handler runs after lower-priority handlers, so it rewrites the join
     * message they leave behind. setPlayer returns nothing, so the decorated name is built again
     * here with the same rules.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e)
    {
        if(e.getPlayer() != null)
        {
            Player p = e.getPlayer();
            setPlayer(p);
            String toReplace = ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("Players." + p.getUniqueId().toString() + ".Nick")));
            if(settings.exists("nickname-prefix") && settings.exists("Players." + p.getUniqueId().toString()) && !settings.get("Players." + p.getUniqueId().toString() + ".Nick").equals(settings.get("Players." + p.getUniqueId().toString() + ".Actual")))
            {
                toReplace = ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-prefix"))) + ChatColor.RESET + toReplace;
            }
            if(settings.exists("nickname-suffix") && settings.exists("Players." + p.getUniqueId().toString()) && !settings.get("Players." + p.getUniqueId().toString() + ".Nick").equals(settings.get("Players." + p.getUniqueId().toString() + ".Actual")))
            {
                toReplace += ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-suffix"))) + ChatColor.RESET;
            }
            // Replaces every occurrence of the account name in the message, including any that
            // happens to sit inside other words. A join message that another handler cleared
            // stays null.
            e.setJoinMessage(e.getJoinMessage() == null ? null : e.getJoinMessage().replace(p.getName(), toReplace));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent e)
    {
        if(e.getPlayer() != null)
        {
            Player p = e.getPlayer();
            // Calling setPlayer at quit also refreshes the stored Actual name before the message
            // is built.
            setPlayer(p);
            String toReplace = ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("Players." + p.getUniqueId().toString() + ".Nick")));
            if(settings.exists("nickname-prefix") && settings.exists("Players." + p.getUniqueId().toString()) && !settings.get("Players." + p.getUniqueId().toString() + ".Nick").equals(settings.get("Players." + p.getUniqueId().toString() + ".Actual")))
            {
                toReplace = ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-prefix"))) + ChatColor.RESET + toReplace;
            }
            if(settings.exists("nickname-suffix") && settings.exists("Players." + p.getUniqueId().toString()) && !settings.get("Players." + p.getUniqueId().toString() + ".Nick").equals(settings.get("Players." + p.getUniqueId().toString() + ".Actual")))
            {
                toReplace += ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-suffix"))) + ChatColor.RESET;
            }
            // Works the same way as the join message, a cleared one included.
            e.setQuitMessage(e.getQuitMessage() == null ? null : e.getQuitMessage().replace(p.getName(), toReplace));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent e)
    {
        // Runs before the chat format is applied, so messages use the latest display name. This
        // handler is invoked off the main thread, so setPlayer and the settings are synchronized.
        setPlayer(e.getPlayer());
    }

    /**
     * The entity in a PlayerDeathEvent is the dying player. A message such as "Steve was slain by
     * Zombie" has "Steve" replaced with the decorated nickname.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent e)
    {
        setPlayer(e.getEntity());
        String toReplace = ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("Players." + e.getEntity().getUniqueId().toString() + ".Nick")));
        if(settings.exists("nickname-prefix") && settings.exists("Players." + e.getEntity().getUniqueId().toString()) && !settings.get("Players." + e.getEntity().getUniqueId().toString() + ".Nick").equals(settings.get("Players." + e.getEntity().getUniqueId().toString() + ".Actual")))
        {
            toReplace = ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-prefix"))) + ChatColor.RESET + toReplace;
        }
        if(settings.exists("nickname-suffix") && settings.exists("Players." + e.getEntity().getUniqueId().toString()) && !settings.get("Players." + e.getEntity().getUniqueId().toString() + ".Nick").equals(settings.get("Players." + e.getEntity().getUniqueId().toString() + ".Actual")))
        {
            toReplace += ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', String.valueOf(settings.get("nickname-suffix"))) + ChatColor.RESET;
        }
        // A death message that another plugin suppressed stays null.
        e.setDeathMessage(e.getDeathMessage() == null ? null : e.getDeathMessage().replace(e.getEntity().getName(), toReplace));
    }

    /**
     * The command accepts either "/nickname reload", which needs op or nicknamer.reload, or
     * "/nickname <words>", which needs op or nicknamer.nickname and must come from a player.
     */
    @Override
    public boolean onCommand(CommandSender s, Command c, String l, String[] args)
    {
        if(c.getName().equalsIgnoreCase("nickname"))
        {
            if(args.length == 1 && args[0].equalsIgnoreCase("reload"))
            {
                if(!s.isOp() && !s.hasPermission("nicknamer.reload"))
                {
                    msg.needPermission(s);
                    return true;
                }
                settings.reloadConfig();
                msg.success(s, "Config reloaded!");
                return true;
            }

            // The single "reload" case has already returned, so this branch runs for any one or
            // more arguments. That means "/nickname reload extra" sets the nickname "reload
            // extra", and only zero arguments reach the usage message.
            if((args.length >= 1 && !args[0].equalsIgnoreCase("reload")) || args.length > 1)
            {
                if(s instanceof Player)
                {
                    Player p = (Player) s;
                    if(!p.isOp() && !p.hasPermission("nicknamer.nickname"))
                    {
                        msg.needPermission(p);
                        return true;
                    }
                    // Arguments are joined with single spaces and the trailing space is trimmed,
                    // so ["&cBig", "Bob"] becomes "&cBig Bob".
                    StringBuilder nickBuilder = new StringBuilder();
                    for(int i = 0; i < args.length; i++)
                    {
                        nickBuilder.append(args[i]).append(" ");
                    }
                    // The limit counts only visible characters: "&cBig Bob" is translated,
                    // stripped to "Big Bob" and counted as 7. A nickname-limit value that is not
                    // an integer throws NumberFormatException here.
                    if(ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', nickBuilder.toString().trim())).length() > Integer.parseInt(String.valueOf(settings.get("nickname-limit"))))
                    {
                        msg.error(s, "That nickname exceeds the maximum nickname character count!");
                        return true;
                    }
                    // The settings are reloaded before Cost is read, so the price comes from the
                    // current configuration file.
                    settings.reloadConfig();
                    if(econ != null)
                    {
                        // The nickname is stored only if the withdrawal succeeds; otherwise the
                        // provider's error message is shown and the old nickname is kept.
                        EconomyResponse r = econ.withdrawPlayer(p, settings.getConfig().getDouble("Cost"));
                        if(r.transactionSuccess())
                        {
                            settings.set("Players." + p.getUniqueId().toString() + ".Nick", nickBuilder.toString().trim());
                            // The new name is applied straight away rather than at the player's
                            // next chat, join, quit or death.
                            setPlayer(p);
                            msg.success(p, "Nickname set!");
                        }
                        else
                        {
                            msg.error(s, String.format("An error occured: %s", r.errorMessage));
                        }
                    }
                    else
                    {
                        settings.set("Players." + p.getUniqueId().toString() + ".Nick", nickBuilder.toString().trim());
                        setPlayer(p);
                        msg.success(p, "Nickname set!");
                    }
                    return true;
                }
                // A sender that is not a player, such as the console, gets the needPlayer reply
                // instead of a nickname.
                msg.needPlayer(s);
                return true;
            }
            msg.error(s, "Incorrect usage! Try /nickname reload or /nickname <nickname>");
            return true;
        }
        // Returning false for any other command hands it back to Bukkit, which then shows that
        // command's usage.
        return false;
    }
}
