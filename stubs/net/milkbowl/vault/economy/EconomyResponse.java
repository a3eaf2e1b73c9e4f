// Stand-in for Vault's EconomyResponse.
package net.milkbowl.vault.economy;

public class EconomyResponse
{
    public final String errorMessage;

    public EconomyResponse(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Success is a null message here, where Vault checks the response type.
     */
    public boolean transactionSuccess()
    {
        return errorMessage == null;
    }
}
