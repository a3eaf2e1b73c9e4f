// Stand-in for the Bukkit server: loads the plug-in from plugin.yml and runs console lines from
// standard input. It is also the plug-in and services manager, and holds the stand-in economy.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server
{
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Economy economy = new Economy();
    private final File folder;
    private final boolean vault;
    private final PrintStream out;
    private final CommandSender console;
    private Map<String, Object> description;
    private JavaPlugin plugin;

    public Server(File folder, boolean vault, PrintStream out)
    {
        this.folder = folder;
        this.vault = vault;
        this.out = out;
        console = new CommandSender("console", out);
        console.op = true;
    }

    public static void main(String[] args) throws Exception
    {
        new Server(new File("plugins"), !Arrays.asList(args).contains("novault"), new PrintStream(System.out, true, "UTF-8"))
                .run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public void run(BufferedReader in) throws Exception
    {
        description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        enable();
        for(String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine())
        {
            String[] words = line.split(" ");
            Player player = players.get(words.length > 1 ? words[1] : "");
            try
            {
                switch(words[0])
                {
                    case "join" ->
                    {
                        player = new Player(words[1], out);
                        players.put(words[1], player);
                        out.println(fire(new PlayerJoinEvent(player, words.length > 2 ? null : words[1] + " joined the game")));
                    }
                    case "quit" ->
                    {
                        out.println(fire(new PlayerQuitEvent(player, words.length > 2 ? null : words[1] + " left the game")));
                        players.remove(words[1]);
                    }
                    case "die" -> out.println(fire(new PlayerDeathEvent(player, words.length > 2 ? null : words[1] + " died")));
                    case "chat" ->
                    {
                        String text = fire(new AsyncPlayerChatEvent(player, line.split(" ", 3)[2]));
                        out.println("<" + player.displayName + "> " + text);
                    }
                    case "cmd" ->
                    {
                        if(((Map<?, ?>) description.get("commands")).containsKey(words[2]))
                        {
                            plugin.onCommand(words[1].equals("console") ? console : player, new Command(words[2]), words[2], Arrays.copyOfRange(words, 3, words.length));
                        }
                        else
                        {
                            out.println("Unknown command: /" + words[2]);
                        }
                    }
                    case "op" -> player.op = true;
                    case "perm" -> player.permissions.add(words[2]);
                    case "give" -> out.println(words[1] + " has " + economy.balances.merge(words[1], Double.parseDouble(words[2]), Double::sum));
                    case "list" -> players.values().forEach(p -> out.println(p.getName() + " | " + p.displayName + " | " + p.playerListName));
                    case "reload" ->
                    {
                        disable();
                        enable();
                    }
                    default -> out.println("Unknown console line: " + line);
                }
            }
            catch(Exception e)
            {
                out.println("Error in '" + line + "': " + e);
            }
        }
        disable();
    }

    private void enable() throws Exception
    {
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.server = this;
        plugin.dataFolder = new File(folder, (String) description.get("name"));
        plugin.onEnable();
    }

    private void disable()
    {
        plugin.onDisable();
        listeners.clear();
    }

    /**
     * Calls handlers in registration order and ignores EventPriority, where Bukkit runs them by
     * priority.
     */
    private String fire(Event event) throws Exception
    {
        for(Listener listener : listeners)
        {
            for(Method method : listener.getClass().getMethods())
            {
                if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
                {
                    method.invoke(listener, event);
                }
            }
        }
        return event.message;
    }

    public Server getPluginManager()
    {
        return this;
    }

    public Server getServicesManager()
    {
        return this;
    }

    public boolean isPluginEnabled(String name)
    {
        // pMessage always counts as enabled, and Vault only with the vault flag, rather than by
        // what is loaded as in Bukkit.
        return name.equals("pMessage") || vault && name.equals("Vault");
    }

    public Object getPlugin(String name)
    {
        return isPluginEnabled(name) ? this : null;
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service)
    {
        // Always yields the economy, even with Vault off; Bukkit gives null when no provider is
        // registered.
        return () -> service.cast(economy);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin)
    {
        // The plugin argument is ignored, and disable clears every listener, where Bukkit tracks
        // them by plugin.
        listeners.add(listener);
    }

    /**
     * An Iterable of the live map here; Bukkit returns a Collection.
     */
    public Iterable<Player> getOnlinePlayers()
    {
        return players.values();
    }
}
