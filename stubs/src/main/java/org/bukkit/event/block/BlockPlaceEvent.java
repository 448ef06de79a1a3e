// Stand-in of the Bukkit API: a player places a block; cancelled, the block is not placed.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel;
    private final Player player;
    private final ItemStack itemInHand;

    /**
     * Bukkit's constructor also takes the replaced block state, the block placed against, canBuild
     * and the hand.
     */
    public BlockPlaceEvent(Block placedBlock, Player thePlayer, ItemStack itemInHand) {
        super(placedBlock);
        this.player = thePlayer;
        this.itemInHand = itemInHand;
    }

    public Player getPlayer() { return player; }
    public Block getBlockPlaced() { return getBlock(); }
    public ItemStack getItemInHand() { return itemInHand; }

    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
