// Stand-in of the Bukkit API: a player's own 41 slots (hotbar 0-8, storage 9-35, armour 36-39, off hand 40).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, "Inventory");
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
}
