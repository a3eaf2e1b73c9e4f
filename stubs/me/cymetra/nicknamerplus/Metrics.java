// Stand-in for MCStats' Metrics: no statistics server can be reached here, so it sends nothing.
package me.cymetra.nicknamerplus;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics
{
    public Metrics(JavaPlugin plugin) throws IOException
    {
    }

    public void start()
    {
    }
}
