// Stand-in for Minecraft 1.21.1's EntityDimensions: plain, written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The box size of an entity: width on x and z, height, the eye height, and whether it scales. */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    /**
     * Minecraft's record also carries attachments; this one has none.
     */
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight, fixed);
    }

    public EntityDimensions scale(float factor) {
        return fixed || factor == 1.0F ? this
                : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }

    /** The box standing on the given point, centred on x and z. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public AABB makeBoundingBox(Vec3 position) {
        return makeBoundingBox(position.x, position.y, position.z);
    }
}
