/*
 * Declares the operations an implementation supplies: storing a string in item metadata and
 * reading it from an item, setting a skull's owner, and building a hover event.
 */
package me.ixnodex.spigot.spigot.compatibility;

import me.ixnodex.spigot.spigot.players.CBPlayer;

import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public interface ICompatibility {

    ItemMeta setItemData(ItemMeta meta, String value);

    String getItemData(ItemStack item);

    SkullMeta setOwningPlayer(SkullMeta meta, CBPlayer player);

    HoverEvent hoverEvent(String value);
}
