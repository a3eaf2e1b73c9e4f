// Stand-in for Bukkit's ChatColor.
package org.bukkit;

public enum ChatColor
{
    RESET;

    @Override
    public String toString()
    {
        return "§r";
    }

    public static String translateAlternateColorCodes(char altColorChar, String text)
    {
        // Keeps the code letter's case, where Bukkit lowercases it.
        return text.replaceAll("(?i)" + altColorChar + "([0-9a-fk-or])", "§$1");
    }

    public static String stripColor(String text)
    {
        return text.replaceAll("(?i)§[0-9a-fk-or]", "");
    }
}
