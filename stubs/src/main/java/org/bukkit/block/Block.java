// Stand-in of the Bukkit API: a block of some material at a location; a *_SIGN block's state is a Sign.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final Material type;
    private final Location location;

    public Block(Material type, Location location) {
        this.type = type;
        this.location = location;
    }

    public Material getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public BlockState getState() {
        Block self = this;
        if (type.name().endsWith("_SIGN")) {
            return new Sign() {
                public Material getType() { return type; }
                public Block getBlock() { return self; }
            };
        }
        return new BlockState() {
            public Material getType() { return type; }
            public Block getBlock() { return self; }
        };
    }
}
