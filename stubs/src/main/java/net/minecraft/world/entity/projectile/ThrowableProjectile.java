// Stand-in for Minecraft 1.21.1's ThrowableProjectile: plain, written from the mod's callers.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown projectile. Each tick it looks along its motion for the first thing in the way (the
 * nearest entity box it may hit, or the first solid block), moves there and hits it; otherwise it
 * moves on by its motion, slowed by drag (0.99 in air, 0.8 in water) and pulled by gravity.
 */
public abstract class ThrowableProjectile extends Projectile {
    /** How much an entity's box is widened for a projectile passing close by. */
    private static final double ENTITY_MARGIN = 0.3;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        HitResult hit = findHit(motion);
        if (hit.getType() != HitResult.Type.MISS) {
            // On a hit this stub stops at the hit point and skips drag and gravity; Minecraft
            // still moves the full step and applies both.
            setPos(hit.getLocation());
            updateRotation();
            onHit(hit);
            return;
        }
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        updateRotation();
        float drag = isInWater() ? 0.8F : 0.99F;
        setDeltaMovement(motion.scale(drag));
        applyGravity();
    }

    private HitResult findHit(Vec3 motion) {
        Vec3 from = position();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        Entity nearest = null;
        Vec3 nearestPoint = null;
        double nearestDistance = Double.MAX_VALUE;
        AABB sweep = getBoundingBox().expandTowards(motion).inflate(1.0);
        for (Entity candidate : level().getEntitiesOfClass(Entity.class, sweep, entity -> entity != this && canHitEntity(entity))) {
            AABB box = candidate.getBoundingBox().inflate(ENTITY_MARGIN);
            Vec3 point = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (point != null) {
                double distance = from.distanceToSqr(point);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = candidate;
                    nearestPoint = point;
                }
            }
        }
        return nearest != null ? new EntityHitResult(nearest, nearestPoint) : hit;
    }
}
