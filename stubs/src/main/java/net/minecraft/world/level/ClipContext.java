// Stand-in for Minecraft 1.21.1's ClipContext: plain, written from the mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray to trace through the blocks: from, to, what counts as a block, and whether fluids stop it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    /**
     * Only the ends are kept, unlike Minecraft.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE,
        ANY
    }
}
