// Stand-in of the Bukkit API: the state of a sign block.
package org.bukkit.block;

public interface Sign extends BlockState {
}
