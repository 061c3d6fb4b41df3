// Stand-in for Minecraft 1.21.1's Blocks: plain, written from the mod's callers.
package net.minecraft.world.level.block;

import java.util.List;

/** The blocks of the flat world. */
public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", true);
    public static final Block STONE = new Block("minecraft:stone", false);
    private static final List<Block> ALL = List.of(AIR, STONE);

    private Blocks() {
    }

    /** The block with that id, or AIR. */
    public static Block byId(String id) {
        for (Block block : ALL) {
            if (block.getId().equals(id)) {
                return block;
            }
        }
        return AIR;
    }
}
