// Stand-in of the Bukkit API: the meta of a player head, with its owner.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean hasOwner() { return owner != null; }
    public OfflinePlayer getOwningPlayer() { return owner; }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Deprecated
    public String getOwner() { return owner == null ? null : owner.getName(); }

    @Deprecated
    public boolean setOwner(String owner) {
        // Takes names of any length, where a Bukkit server refuses a name over 16 characters and
        // returns false.
        this.owner = owner == null ? null : Bukkit.getOfflinePlayer(owner);
        return true;
    }

    @Override
    public SkullMeta clone() { return (SkullMeta) super.clone(); }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(ownerId(), ((SkullMeta) o).ownerId());
    }

    @Override
    public int hashCode() { return Objects.hash(super.hashCode(), ownerId()); }

    private Object ownerId() { return owner == null ? null : owner.getUniqueId(); }

    @Override
    public String toString() { return super.toString() + "{owner=" + (owner == null ? null : owner.getName()) + "}"; }
}
