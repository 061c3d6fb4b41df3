// Stand-in for Minecraft 1.21.1's BlockState: plain, written from the mod's callers.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** The state of a block in the world (each block has one). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.isAir();
    }

    @Override
    public String toString() {
        return block.getId();
    }
}
