// Stand-in for Bukkit's CommandSender: a message to it prints as [to NAME] TEXT.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class CommandSender
{
    public final Set<String> permissions = new HashSet<>();
    public boolean op;
    private final String name;
    private final PrintStream out;

    public CommandSender(String name, PrintStream out)
    {
        this.name = name;
        this.out = out;
    }

    public String getName()
    {
        return name;
    }

    public boolean isOp()
    {
        return op;
    }

    public boolean hasPermission(String node)
    {
        // Ignores op, unlike Bukkit, where ops also hold permissions that default to op.
        return permissions.contains(node);
    }

    public void sendMessage(String message)
    {
        out.println("[to " + name + "] " + message);
    }
}
