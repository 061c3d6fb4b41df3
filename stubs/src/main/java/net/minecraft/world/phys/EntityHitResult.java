// Stand-in for Minecraft 1.21.1's EntityHitResult: plain, written from the mod's callers.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** An entity that was hit, and where. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
