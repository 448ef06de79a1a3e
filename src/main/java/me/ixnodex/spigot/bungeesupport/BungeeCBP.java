package me.ixnodex.spigot.bungeesupport;

/**
 * Declared for CustomBansPlus.bungeeAddonCbp, which nothing assigns or uses.
 */
public class BungeeCBP {

}
