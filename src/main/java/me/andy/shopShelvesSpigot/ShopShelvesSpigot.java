package me.andy.shopShelvesSpigot;

import java.util.logging.Level;

import me.andy.shopShelvesSpigot.command.ShopshelvesCommand;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.config.ShopPricing;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;
import me.andy.shopShelvesSpigot.deals.DealManager;
import me.andy.shopShelvesSpigot.util.ShopDataManager;
import me.andy.shopShelvesSpigot.util.ShopPriceGUIListener;
import me.andy.shopShelvesSpigot.util.TextDisplayManager;
import me.andy.shopShelvesSpigot.util.WorldGuardHook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class: loads the configs and the shop data, hooks the economy, and registers the listeners
 * and the /shopshelves command.
 */
public class ShopShelvesSpigot extends JavaPlugin {

    private static ShopShelvesSpigot instance;
    private static Economy economy;

    private boolean initializationSuccessful = false;

    public static ShopShelvesSpigot getInstance() {
        return instance;
    }

    /** The Vault economy provider, or null when none is registered. */
    public static Economy getEconomy() {
        return economy;
    }

    public boolean isInitializationSuccessful() {
        return initializationSuccessful;
    }

    @Override
    public void onLoad() {
        instance = this;
        // WorldGuard accepts new flags only before plugins are enabled.
        WorldGuardHook.registerFlag();
    }

    @Override
    public void onEnable() {
        instance = this;
        // The command is registered first, so after a failed start it still answers with
        // error_critical_startup.
        ShopshelvesCommand command = new ShopshelvesCommand(this);
        PluginCommand pluginCommand = getCommand("shopshelves");
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);

        try {
            ShopshelvesConfig.load();
            MessageFormattingManager.initialize();
            ShopPricing.load();
            ShopDataManager.get().load();
            // ShopEconomy reads the provider once when first loaded, so it is set before any
            // listener can touch ShopEconomy.
            economy = findEconomy();
            if (economy == null) {
                getLogger().warning("No Vault economy found: buying and selling are unavailable.");
            }

            PluginManager pluginManager = getServer().getPluginManager();
            ShopPriceGUIListener guiListener = new ShopPriceGUIListener();
            pluginManager.registerEvents(new ShopListener(this), this);
            pluginManager.registerEvents(new ShopHopperListener(), this);
            pluginManager.registerEvents(guiListener, this);
            guiListener.registerPaperChatBridgeIfAvailable(this);
            pluginManager.registerEvents(new TextDisplayManager(), this);

            DealManager.get().start(this);
            // Displays are not saved with the chunks, so those already loaded are rebuilt.
            TextDisplayManager.updateAllShops(getServer());
            initializationSuccessful = true;
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "ShopShelves failed to start; commands are disabled.", e);
        }
    }

    @Override
    public void onDisable() {
        TextDisplayManager.cleanupAllDisplays();
        ShopDataManager.get().close();
    }

    private Economy findEconomy() {
        try {
            RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
            return provider != null ? provider.getProvider() : null;
        } catch (NoClassDefFoundError e) {
            // Vault is not installed.
            return null;
        }
    }
}
