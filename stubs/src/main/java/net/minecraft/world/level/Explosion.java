// Stand-in for Minecraft 1.21.1's Explosion: plain, written from the mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** One explosion: where, how big, who set it off, and the damage it deals. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
                     double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.damageCalculator = damageCalculator;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public float radius() {
        return radius;
    }

    /**
     * How hard the blast reaches the entity: 1 at the centre, falling linearly to 0 at the radius,
     * measured to the nearest point of the entity's box. The flat ground never shields anything above it.
     */
    public double impactOn(Entity entity) {
        // Minecraft measures to the entity's position, over twice the radius, with blocks
        // shielding it.
        AABB box = entity.getBoundingBox();
        double dx = Math.max(box.minX - center.x, Math.max(0.0, center.x - box.maxX));
        double dy = Math.max(box.minY - center.y, Math.max(0.0, center.y - box.maxY));
        double dz = Math.max(box.minZ - center.z, Math.max(0.0, center.z - box.maxZ));
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return radius <= 0.0F ? 0.0 : Math.max(0.0, 1.0 - distance / radius);
    }

    /** Damages and pushes every living entity in reach, except the one that set it off. */
    public void explode() {
        // Only living entities are hit and no blocks break, unlike Minecraft.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius))) {
            if (entity == source) {
                continue;
            }
            double impact = impactOn(entity);
            if (impact <= 0.0 || !damageCalculator.shouldDamageEntity(this, entity)) {
                continue;
            }
            entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
            Vec3 away = entity.getBoundingBox().getCenter().subtract(center).normalize();
            double push = impact * damageCalculator.getKnockbackMultiplier(entity);
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.scale(push)));
        }
    }
}
