// Stand-in for Minecraft 1.21.1's ExplosionDamageCalculator: plain, written from the mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Decides whom an explosion hurts, how much, and how hard it pushes; subclasses adjust each. */
public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    /** 1 + 7 x diameter x (impact² + impact) / 2: most next to the blast, 1 at the edge of its reach. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        double impact = explosion.impactOn(entity);
        double diameter = explosion.radius() * 2.0;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }
}
