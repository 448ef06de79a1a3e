/*
 * Tags item metadata with a string through the persistent data container and reads it back, using
 * one namespaced key built from the plugin at construction. Sets a skull's owner from the player's
 * offline player, and builds a hover event that shows a fixed label.
 */
package me.ixnodex.spigot.spigot.compatibility;

import me.ixnodex.spigot.CustomBansPlus;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.HoverEvent.Action;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CompLatest implements ICompatibility {

    /**
     * Shared by setItemData and getItemData, so a value is only read back when it was written
     * under this same key.
     */
    private NamespacedKey key;

    public CompLatest(CustomBansPlus plugin) {
        this.key = new NamespacedKey(plugin, "cbp-key");
    }

    @Override
    public ItemMeta setItemData(ItemMeta meta, String value) {
        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Overwrites any string already stored under the key in this metadata.
        data.set(key, PersistentDataType.STRING , value);
        return meta;
    }

    @Override
    public String getItemData(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Yields null when nothing is stored under the key as a string.
        return data.get(key, PersistentDataType.STRING);
    }

    @Override
    public SkullMeta setOwningPlayer(SkullMeta meta, CBPlayer player) {
        meta.setOwningPlayer(player.getOfflinePlayer());
        return meta;
    }

    @Override
    public HoverEvent hoverEvent(String value) {
        return new HoverEvent(Action.SHOW_TEXT, new Content[] { new Text("§c§lCBP§6 Spigot Link") });
    }
    
}
