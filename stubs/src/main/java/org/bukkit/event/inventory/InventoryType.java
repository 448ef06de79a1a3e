// Stand-in of the Bukkit API: the kind of an inventory.
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, PLAYER, CRAFTING }
