package me.andy.shopShelvesSpigot.util;

import java.util.UUID;
import java.util.logging.Level;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Statyczne metody do obsługi operacji ekonomicznych przez Vault.
 * Wymaga, aby `ShopShelvesSpigot.getEconomy()` zwracało instancję Vault Economy.
 */
public class ShopEconomy {

    // Globalna instancja ekonomii z API Vault
    private static final Economy economy = ShopShelvesSpigot.getEconomy();

    /**
     * The economy field is read once, when this class is first initialized. A provider registered
     * after that is never seen, and while it is null every method below logs a warning and does
     * nothing.
     */
    public static boolean isEconomyEnabled() {
        return economy != null;
    }

    // --- OPERACJE NA INSTANCJI GRACZA (Fundusze DOSTĘPNE w danym momencie) ---

    /**
     * Sprawdza, czy gracz ma przynajmniej podaną sumę pieniędzy.
     * @param player Gracz, którego balans ma być sprawdzony.
     * @param amount Wymagana suma.
     * @return true, jeśli balans gracza jest >= amount lub amount jest ujemne.
     */
    public static boolean hasEnough(Player player, double amount) {
        // A negative amount returns true before Vault is checked, so hasEnough(player, -5) is true
        // even with no economy installed.
        if (amount < 0) return true;

        if (!isEconomyEnabled()) {
            ShopShelvesSpigot.getInstance().getLogger().log(Level.WARNING, "Attempted to check balance for {0} but Vault is not available.", player.getName());
            return false;
        }

        // Implementacja sprawdzania balansu Vault
        return economy.has(player, amount);
    }

    /**
     * Sprawdza, czy gracz (po UUID) ma przynajmniej podaną sumę pieniędzy.
     * @param uuid UUID gracza, którego balans ma być sprawdzony.
     * @param amount Suma pieniędzy do sprawdzenia.
     * @return true, jeśli balans gracza jest >= amount lub amount jest ujemne.
     */
    public static boolean hasEnough(UUID uuid, double amount) {
        if (amount < 0) return true;

        if (!isEconomyEnabled()) {
            ShopShelvesSpigot.getInstance().getLogger().warning("Attempted to check balance for UUID " + uuid + " but Vault is not available.");
            return false;
        }

        // Looking the player up by UUID lets an owner who is offline be checked, credited or
        // charged.
        OfflinePlayer owner = ShopShelvesSpigot.getInstance().getServer().getOfflinePlayer(uuid);
        return economy.has(owner, amount);
    }


    // --- OPERACJE KONTA GRACZA (Add Funds) ---

    /**
     * Dodaje (deposit) podaną sumę pieniędzy do konta podanego gracza (po instancji gracza).
     * @param player Gracz, który otrzyma kapitał.
     * @param amount Suma pieniędzy do dodania.
     */
    public static void deposit(Player player, double amount) {
        if (!isEconomyEnabled()) {
            ShopShelvesSpigot.getInstance().getLogger().warning("Attempted to deposit funds to " + player.getName() + " but Vault is not available.");
            return;
        }
        // The Vault response is discarded, so callers get no signal whether the deposit went
        // through. Unlike hasEnough, there is no guard for a negative amount here.
        economy.depositPlayer(player, amount);
    }

    /**
     * Dodaje (deposit) podaną sumę pieniędzy do konta podanego gracza (po UUID).
     * @param uuid UUID gracza, który otrzyma kapitał.
     * @param amount Suma pieniędzy do dodania.
     */
    public static void deposit(UUID uuid, double amount) {
        if (!isEconomyEnabled()) {
            ShopShelvesSpigot.getInstance().getLogger().warning("Attempted to deposit funds to UUID " + uuid + " but Vault is not available.");
            return;
        }

        OfflinePlayer owner = ShopShelvesSpigot.getInstance().getServer().getOfflinePlayer(uuid);
        economy.depositPlayer(owner, amount);
    }

    // --- OPERACJE KONTA GRACZA (Remove Funds) ---

    /**
     * Wycofuje pieniądze z konta podanego gracza (po instancji gracza).
     * @param player Gracz, z którego wycofane zostaną pieniądze.
     * @param amount Suma do wycofania.
     * @return true, jeśli wycofanie się powiodło.
     */
    public static boolean withdraw(Player player, double amount) {
        if (!isEconomyEnabled()) {
            ShopShelvesSpigot.getInstance().getLogger().warning("Attempted to withdraw funds from " + player.getName() + " but Vault is not available.");
            // Returns false when Vault is missing, the same value a refused withdrawal gives, so
            // callers cannot tell the two apart.
            return false;
        }

        // Implementacja wycofania Vault
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    /**
     * Wycofuje pieniądze z konta podanego gracza (po UUID).
     * @param uuid UUID gracza, z którego wycofane zostaną pieniądze.
     * @param amount Suma do wycofania.
     * @return true, jeśli wycofanie się powiodło.
     */
    public static boolean withdraw(UUID uuid, double amount) {
        if (!isEconomyEnabled()) {
            ShopShelvesSpigot.getInstance().getLogger().warning("Attempted to withdraw funds from UUID " + uuid + " but Vault is not available.");
            return false;
        }

        OfflinePlayer owner = ShopShelvesSpigot.getInstance().getServer().getOfflinePlayer(uuid);
        // transactionSuccess is false when Vault refuses the withdrawal, for example for
        // insufficient funds.
        return economy.withdrawPlayer(owner, amount).transactionSuccess();
    }
}
