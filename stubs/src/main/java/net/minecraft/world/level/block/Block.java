// Stand-in for Minecraft 1.21.1's Block: plain, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of block, named by its id; it has one state. */
public class Block {
    private final String id;
    private final boolean air;
    private final BlockState defaultState;

    public Block(String id, boolean air) {
        this.id = id;
        this.air = air;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isAir() {
        return air;
    }

    /** The id, e.g. "minecraft:stone". */
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
