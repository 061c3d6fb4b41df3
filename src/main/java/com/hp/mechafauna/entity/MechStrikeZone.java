/*
 * A delayed ground strike: `spawn` places an invisible marker on the ground and sets its damage,
 * and the marker hits everything nearby once its delay runs out. Style, delay and radius are
 * synced entity data, so clients can draw a targeting ring of particles until impact. Owner,
 * damage and knockback are kept only on the server. The server plays a warning sound `FALL_TICKS`
 * before impact. At impact it damages and knocks back every valid living entity within the radius
 * and sends the explosion effects, then discards the zone `AFTERMATH_TICKS` later.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.particle.ExplosionParticleOptions;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class MechStrikeZone extends Entity {
    /**
     * In the code shown, only `STYLE_MORTAR` changes the particles and sound. Orbital and plasma
     * zones look and sound the same.
     */
    public static final int STYLE_ORBITAL = 0;
    public static final int STYLE_MORTAR = 1;
    public static final int STYLE_PLASMA = 2;
    public static final int AFTERMATH_TICKS = 14;
    public static final int FALL_TICKS = 7;
    public static final double FALL_HEIGHT = 26.0;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.defineId(MechStrikeZone.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DELAY = SynchedEntityData.defineId(MechStrikeZone.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(MechStrikeZone.class, EntityDataSerializers.FLOAT);

    private UUID ownerId;
    private float damage;
    private double knockback;

    public MechStrikeZone(EntityType<? extends MechStrikeZone> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Does nothing if the entity type fails to create an instance.
     */
    public static void spawn(LivingEntity owner, Vec3 position, int style, int delay, float radius, float damage, double knockback) {
        final Level level = owner.level();
        final MechStrikeZone zone = ModEntities.MECH_STRIKE_ZONE.get().create(level);
        if (zone == null) {
            return;
        }
        // Snap the zone to the ground below the requested position.
        final Vec3 top = position.add(0.0, 4.0, 0.0);
        // The ray runs from 4 blocks above to 12 blocks below the requested point and counts fluid
        // surfaces as ground. If it hits nothing, the requested point is used as is.
        final HitResult ground = level.clip(new ClipContext(
            top,
            position.subtract(0.0, 12.0, 0.0),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.ANY,
            owner));
        final Vec3 impact = ground.getType() == HitResult.Type.MISS ? position : ground.getLocation();
        zone.moveTo(impact.x, impact.y, impact.z, 0.0F, 0.0F);
        zone.ownerId = owner.getUUID();
        zone.damage = damage;
        zone.knockback = knockback;
        zone.entityData.set(DATA_STYLE, style);
        // The minimum of 8 keeps the warning tick, `delay - FALL_TICKS`, at 1 or later, so the
        // sound can still play.
        zone.entityData.set(DATA_DELAY, Math.max(8, delay));
        zone.entityData.set(DATA_RADIUS, radius);
        level.addFreshEntity(zone);
    }

    public int getStyle() {
        return this.entityData.get(DATA_STYLE);
    }

    public int getDelay() {
        return this.entityData.get(DATA_DELAY);
    }

    public float getRadius() {
        return this.entityData.get(DATA_RADIUS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_STYLE, STYLE_ORBITAL);
        builder.define(DATA_DELAY, 30);
        builder.define(DATA_RADIUS, 2.5F);
    }

    @Override
    public void tick() {
        super.tick();
        // For example, with the default delay of 30, the sound plays on tick 23, impact happens on
        // tick 30, and the zone is discarded on tick 45.
        final int delay = this.getDelay();
        if (this.level().isClientSide) {
            // Targeting ring particles until impact.
            if (this.tickCount < delay && this.tickCount % 3 == 0) {
                final double angle = this.random.nextDouble() * Math.PI * 2.0;
                // Particles land in a band from 60% to 100% of the radius, one every third tick.
                final double radius = this.getRadius() * (0.6 + this.random.nextDouble() * 0.4);
                this.level().addParticle(
                    this.getStyle() == STYLE_MORTAR ? ParticleTypes.SMALL_FLAME : ParticleTypes.ELECTRIC_SPARK,
                    this.getX() + Math.cos(angle) * radius,
                    this.getY() + 0.1,
                    this.getZ() + Math.sin(angle) * radius,
                    0.0,
                    0.04,
                    0.0);
            }
            return;
        }
        if (this.tickCount == delay - FALL_TICKS) {
            // Warning sound FALL_TICKS before impact.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                this.getStyle() == STYLE_MORTAR ? SoundEvents.ARROW_SHOOT : SoundEvents.FIREWORK_ROCKET_LARGE_BLAST_FAR,
                SoundSource.HOSTILE, 1.4F, 0.6F);
        }
        if (this.tickCount == delay) {
            this.impact();
        }
        if (this.tickCount > delay + AFTERMATH_TICKS) {
            this.discard();
        }
    }

    private void impact() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // If the owner is unloaded or gone, `owner` is null. The filter then skips the owner and
        // ally exclusions and can hit any eligible entity.
        final LivingEntity owner = this.ownerId != null && serverLevel.getEntity(this.ownerId) instanceof LivingEntity living ? living : null;
        final float radius = this.getRadius();
        final double radiusSquared = radius * radius;
        int hits = 0;
        // The box reaches `radius` sideways and 2.5 blocks up and down. The circle test below then
        // trims its corners.
        for (LivingEntity victim : serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(this.position(), this.position()).inflate(radius, 2.5, radius),
                entity -> entity.isAlive() && entity != owner
                    && !AnimatedHostileMob.isIgnoredByOtherMechs(entity)
                    && (owner == null || !owner.isAlliedTo(entity)))) {
            final double dx = victim.getX() - this.getX();
            final double dz = victim.getZ() - this.getZ();
            if (dx * dx + dz * dz > radiusSquared) {
                continue;
            }
            // Damage falls linearly from full at the centre to 60% at the edge. For example, with
            // damage 10 and radius 4, a victim 2 blocks out takes 10 × (1 − 0.4 × 2 / 4) = 8.
            final double falloff = 1.0 - 0.4 * Math.sqrt(dx * dx + dz * dz) / radius;
            float dealt = (float) (this.damage * falloff);
            if (owner instanceof FlyingSaucerBoss saucer) {
                dealt = saucer.withPercentDamage(victim, dealt);
            }
            if (victim.hurt(this.damageSources().explosion(this, owner), dealt)) {
                // The offsets are negated because `knockback` pushes against the direction it is
                // given, so victims move outward from the centre. Only hits that actually dealt
                // damage cause knockback and count toward `hits`.
                victim.knockback(this.knockback, -dx, -dz);
                hits++;
            }
        }
        // `sendParticles` on the server sends these effects to nearby clients.
        serverLevel.sendParticles(new ExplosionParticleOptions(radius * 0.9F), this.getX(), this.getY() + 0.4, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.sendParticles(this.getStyle() == STYLE_MORTAR ? ParticleTypes.LAVA : ParticleTypes.ELECTRIC_SPARK,
            this.getX(), this.getY() + 0.3, this.getZ(), 18, radius * 0.4, 0.2, radius * 0.4, 0.4);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.5, this.getZ(), 10, radius * 0.35, 0.3, radius * 0.35, 0.03);
        // Debris particles from the block beneath the zone.
        final BlockState groundState = serverLevel.getBlockState(BlockPos.containing(this.getX(), this.getY() - 0.1, this.getZ()));
        // Block debris appears only when the block just below the zone's centre is not air.
        if (!groundState.isAir()) {
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, groundState),
                this.getX(), this.getY() + 0.1, this.getZ(), 22, radius * 0.45, 0.1, radius * 0.45, 0.25);
        }
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
            SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.6F, 0.85F + this.random.nextFloat() * 0.25F);
        LOGGER.debug(
            "Mech strike zone impact zone={} style={} owner={} radius={} damage={} hits={}",
            this.getId(), this.getStyle(), owner == null ? -1 : owner.getId(), radius, this.damage, hits);
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        // Renders only within 96 blocks of the camera.
        return this.distanceToSqr(x, y, z) < 96.0 * 96.0;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box grows by the radius plus 2 sideways and by `FALL_HEIGHT` up and down, so
        // the zone isn't culled while that area is in view.
        return this.getBoundingBox().inflate(this.getRadius() + 2.0, FALL_HEIGHT, this.getRadius() + 2.0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
