// Stand-in for Vault's Economy: a working in-memory economy, a balance for each player.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Economy
{
    public final Map<String, Double> balances = new HashMap<>();

    public EconomyResponse withdrawPlayer(Player player, double amount)
    {
        double balance = balances.getOrDefault(player.getName(), 0.0);
        if(amount > balance)
        {
            return new EconomyResponse("Insufficient funds");
        }
        balances.put(player.getName(), balance - amount);
        return new EconomyResponse(null);
    }
}
