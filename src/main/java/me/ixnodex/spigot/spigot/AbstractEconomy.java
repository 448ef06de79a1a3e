package me.ixnodex.spigot.spigot;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Holds the Vault economy that the severity balance deduction withdraws from.
 */
public abstract class AbstractEconomy {

    private static Economy econ;

    /**
     * False when no plugin has registered an economy with Vault.
     */
    public static boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        econ = rsp.getProvider();
        return econ != null;
    }

    public static Economy getEconomy() {
        return econ;
    }

}
