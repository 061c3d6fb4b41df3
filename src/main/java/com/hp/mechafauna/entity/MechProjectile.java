/*
 * A fast, gravity-free projectile whose item stack decides its kind: amethyst shard for a prism
 * laser, redstone for a cyan laser, firework rocket for a missile, iron nugget for a plain bullet.
 * The `is…` queries read that stack back, so the kind is stored along with the item.
 * Owner-specific rules in `canHitEntity` filter targets first. Then `onHit` passes entity hits to
 * `onHitEntity` through `super.onHit`. After that, lasers just disappear, while missiles and
 * bullets explode. The setter flags choose the damage type and whether a hit sets the target on
 * fire, and they are saved to NBT.
 */
package com.hp.mechafauna.entity;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.entity.PartEntity;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class MechProjectile extends ThrowableItemProjectile implements GeoEntity {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Explosions from this projectile give entities half the usual knockback.
     */
    private static final ExplosionDamageCalculator PROJECTILE_EXPLOSION_CALCULATOR = new ExplosionDamageCalculator() {
        @Override
        public float getKnockbackMultiplier(Entity entity) {
            return 0.5F;
        }
    };
    /**
     * Mod damage types used in place of vanilla thrown damage when `bypassHurtCooldown` is set.
     */
    private static final ResourceKey<DamageType> MILITARY_DRONE =
        ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("mechafauna", "military_drone"));
    private static final ResourceKey<DamageType> REINFORCED_BULLET =
        ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("mechafauna", "reinforced_bullet"));
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Used only by the laser branch of `onHitEntity`. Missiles and bullets use fixed values.
     */
    private float impactDamage;
    private boolean bypassHurtCooldown;
    private boolean reinforcedBulletDamage;
    private boolean igniteOnHit;

    public MechProjectile(EntityType<? extends MechProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public MechProjectile(
        EntityType<? extends MechProjectile> entityType,
        Level level,
        LivingEntity owner,
        boolean missile,
        boolean laserTracer,
        float impactDamage
    ) {
        this(entityType, level, owner, missile, laserTracer, false, impactDamage);
    }

    public MechProjectile(
        EntityType<? extends MechProjectile> entityType,
        Level level,
        LivingEntity owner,
        boolean missile,
        boolean laserTracer,
        boolean prismLaser,
        float impactDamage
    ) {
        super(entityType, owner, level);
        this.impactDamage = impactDamage;
        // The first matching flag wins, so `prismLaser` beats `laserTracer`, which beats
        // `missile`. With all three false the projectile is a plain bullet.
        this.setItem(new ItemStack(prismLaser ? Items.AMETHYST_SHARD : laserTracer ? Items.REDSTONE : missile ? Items.FIREWORK_ROCKET : Items.IRON_NUGGET));
    }

    public boolean isMissile() {
        return this.getItem().is(Items.FIREWORK_ROCKET);
    }

    public boolean isLaserTracer() {
        // True for both laser colours. Laser checks in the hit handlers use this, so both colours
        // act the same on impact.
        return this.isCyanLaserTracer() || this.isPrismLaserTracer();
    }

    public boolean isCyanLaserTracer() {
        return this.getItem().is(Items.REDSTONE);
    }

    public boolean isPrismLaserTracer() {
        return this.getItem().is(Items.AMETHYST_SHARD);
    }

    public void setBypassHurtCooldown(boolean bypassHurtCooldown) {
        this.bypassHurtCooldown = bypassHurtCooldown;
    }

    public void setIgniteOnHit(boolean igniteOnHit) {
        this.igniteOnHit = igniteOnHit;
    }

    public void setReinforcedBulletDamage(boolean reinforcedBulletDamage) {
        this.reinforcedBulletDamage = reinforcedBulletDamage;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("BypassCooldown", this.bypassHurtCooldown);
        tag.putBoolean("ReinforcedBulletDamage", this.reinforcedBulletDamage);
        tag.putBoolean("IgniteOnHit", this.igniteOnHit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.bypassHurtCooldown = tag.getBoolean("BypassCooldown");
        this.reinforcedBulletDamage = tag.getBoolean("ReinforcedBulletDamage");
        this.igniteOnHit = tag.getBoolean("IgniteOnHit");
    }

    /**
     * Keeps speed constant and limits the projectile's lifetime.
     */
    @Override
    public void tick() {
        super.tick();
        // After `super.tick` slows the motion by 0.99 in air or 0.8 in water, dividing by the same
        // factor puts the speed back. For example, 2.0 becomes 1.98 and then 2.0 again.
        if (!this.isRemoved()) {
            final float drag = this.isInWater() ? 0.8F : 0.99F;
            this.setDeltaMovement(this.getDeltaMovement().scale(1.0D / drag));
        }
        // Removed after 100 ticks if it has hit nothing.
        if (this.tickCount > 100) {
            discard();
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // A saucer's shots pass through the saucer's own part entities.
        if (this.getOwner() instanceof FlyingSaucerBoss && entity instanceof PartEntity<?> part && part.getParent() == this.getOwner()) {
            return false;
        }
        if (this.getOwner() instanceof MechanicalDrone drone && drone.isAlliedTo(entity)) {
            return false;
        }
        // Military drone shots never hit players, other military drones, or the drone's allies.
        if (this.getOwner() instanceof MilitaryDrone drone && (drone.isAlliedTo(entity) || entity instanceof Player || entity instanceof MilitaryDrone)) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.IRON_NUGGET;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // Lasers deal `impactDamage` once, on the server, and are then removed. Only living
        // entities and saucer damage parts can take damage.
        if (this.isLaserTracer()) {
            if (!this.level().isClientSide) {
                boolean damageApplied = false;
                Entity target = hit.getEntity();
                if (target instanceof LivingEntity || target instanceof SaucerDamagePart) {
                    damageApplied = target.hurt(
                        this.impactSource(),
                        this.ownerPercentDamage(target, this.impactDamage)
                    );
                }
                if (damageApplied && this.igniteOnHit) {
                    // Damage may land on a part entity, so the fire is applied to the part's
                    // parent, which is the living body.
                    Entity burningTarget = target instanceof PartEntity<?> part ? part.getParent() : target;
                    if (burningTarget instanceof LivingEntity livingTarget) {
                        livingTarget.igniteForSeconds(2.0F);
                    }
                }
                LOGGER.debug(
                    "Mech laser collision projectile={} target={} damage={} applied={}",
                    this.getId(),
                    hit.getEntity().getId(),
                    this.impactDamage,
                    damageApplied
                );
                discard();
            }
        } else if (!this.level().isClientSide && (hit.getEntity() instanceof LivingEntity || hit.getEntity() instanceof SaucerDamagePart)) {
            // Missiles deal 4 and bullets deal 8 before any saucer percentage adjustment. An
            // explosion follows in `onHit`.
            final float damage = this.getItem().is(Items.FIREWORK_ROCKET) ? 4.0F : 8.0F;
            hit.getEntity().hurt(this.impactSource(), this.ownerPercentDamage(hit.getEntity(), damage));
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // `super.onHit` sends entity hits to `onHitEntity`, so direct damage comes before the
        // explosion.
        super.onHit(hit);
        if (!this.level().isClientSide) {
            if (this.isLaserTracer()) {
                this.discard();
                return;
            }
            final float radius = this.getItem().is(Items.FIREWORK_ROCKET) ? 2.4F : 2.7F;
            // Without a living owner, the projectile itself counts as the explosion's source.
            final Entity explosionSource = this.getOwner() == null ? this : this.getOwner();
            ExplosionEffects.explode(
                this.level(),
                explosionSource,
                this.damageSources().explosion(this, this.getOwner()),
                PROJECTILE_EXPLOSION_CALCULATOR,
                this.getX(),
                this.getY(),
                this.getZ(),
                radius
            );
            this.discard();
        }
    }

    /**
     * Only a `FlyingSaucerBoss` owner changes the damage, through `withPercentDamage`. Any other
     * owner, or no owner at all, gets the value back unchanged.
     */
    private float ownerPercentDamage(Entity target, float damage) {
        return this.getOwner() instanceof FlyingSaucerBoss saucer ? saucer.withPercentDamage(target, damage) : damage;
    }

    private DamageSource impactSource() {
        if (this.bypassHurtCooldown) {
            // Reinforced bullets and military drone shots get their own damage types. Every other
            // projectile uses vanilla thrown damage with the projectile as the direct source and
            // the owner as the cause.
            final ResourceKey<DamageType> damageType = this.reinforcedBulletDamage ? REINFORCED_BULLET : MILITARY_DRONE;
            return this.damageSources().source(damageType, this, this.getOwner());
        }
        return this.damageSources().thrown(this, this.getOwner());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
