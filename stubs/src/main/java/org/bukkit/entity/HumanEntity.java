// Stand-in of the Bukkit API: a human with an inventory and an open inventory view.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends InventoryHolder, CommandSender {
    UUID getUniqueId();
    @Override
    PlayerInventory getInventory();
    /** The open view; the player's own inventory view when nothing else is open. */
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
}
