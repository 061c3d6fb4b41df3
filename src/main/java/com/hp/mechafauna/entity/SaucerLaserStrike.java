/*
 * Runs a timed laser strike placed at a player's position, with the beam top BEAM_HEIGHT above the
 * entity and the impact point on the ground found by a downward ray. The server recomputes the
 * impact each tick and syncs it with the tick counter, so clients can render the beam. After
 * FlyingSaucerBoss.LASER_CHARGE_TICKS it deals repeated damage inside a square column and sends
 * out shockwave rings from the impact that hit each target at most once per wave. Players are
 * never damaged, and when an owner is set, that owner's drones, spiders and sentinels are spared.
 * The entity discards itself after DURATION ticks and saves nothing.
 */
package com.hp.mechafauna.entity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * One vertical laser lance from above.
 * The server resolves the damage. Clients render the same synced endpoint.
 */
public final class SaucerLaserStrike extends Entity {

    /**
     * Lifetime in ticks, counting both charge and firing.
     */
    private static final int DURATION = 120;
    public static final double BEAM_HEIGHT = 16.0D;

    private static final EntityDataAccessor<Vector3f> DATA_IMPACT = SynchedEntityData.defineId(
            SaucerLaserStrike.class, EntityDataSerializers.VECTOR3);
    /**
     * Mirrors the server tickCount at the end of each server tick so clients can time their
     * rendering from it.
     */
    private static final EntityDataAccessor<Integer> DATA_TICK = SynchedEntityData.defineId(
            SaucerLaserStrike.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.defineId(
            SaucerLaserStrike.class, EntityDataSerializers.OPTIONAL_UUID);

    // Entity id and wave index pairs already hit, so each shockwave damages once.
    private final Set<Long> waveHits = new HashSet<>();

    public SaucerLaserStrike(EntityType<? extends SaucerLaserStrike> type, Level level) {
        super(type, level);
        // Neither collision nor gravity moves it, so it stays where placeAt put it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * The impact is computed right away so the first synced value is a real ground point rather
     * than the origin default.
     */
    public void placeAt(Player target) {
        setOwner(target);
        moveTo(target.getX(), target.getY(), target.getZ(), target.getYRot(), 0.0F);
        refreshImpact();
    }

    public void setOwner(Player player) {
        entityData.set(DATA_OWNER, Optional.of(player.getUUID()));
    }

    public Vec3 getBeamOrigin() {
        return position().add(0.0, BEAM_HEIGHT, 0.0);
    }

    private void refreshImpact() {
        Vec3 origin = getBeamOrigin();
        // The ray runs 64 blocks down from the beam top, reaching 48 below the entity, and stops
        // at block colliders or any fluid; on a miss the location is the ray's end.
        BlockHitResult ground = level().clip(new ClipContext(origin,
                origin.subtract(0.0, BEAM_HEIGHT * 4.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        Vec3 impact = ground.getLocation();
        entityData.set(DATA_IMPACT, new Vector3f((float) impact.x, (float) impact.y, (float) impact.z));
    }

    public Vec3 getImpact() {
        Vector3f impact = entityData.get(DATA_IMPACT);
        return new Vec3(impact.x, impact.y, impact.z);
    }

    public int getLaserTick() {
        return entityData.get(DATA_TICK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_IMPACT, new Vector3f());
        builder.define(DATA_TICK, 0);
        builder.define(DATA_OWNER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        // The charge-up sound plays once, at beam height.
        if (tickCount == 1 && !level().isClientSide) {
            level().playSound(null, getX(), getY() + BEAM_HEIGHT, getZ(), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.HOSTILE, 4.0F, 0.6F);
        }
        // Removal runs on both sides, so clients drop the entity after the same lifetime.
        if (tickCount > DURATION) {
            discard();
            return;
        }
        // Everything below is server-only.
        if (level().isClientSide) return;

        // Refreshed every tick so the impact follows the ground when blocks change under the beam.
        refreshImpact();
        Vec3 beamOrigin = getBeamOrigin();
        Vec3 impact = getImpact();
        // Negative while charging; zero is the first firing tick.
        int delayedTick = tickCount - FlyingSaucerBoss.LASER_CHARGE_TICKS;
        if (delayedTick == 0) {
            level().playSound(null, impact.x, impact.y, impact.z, SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.HOSTILE, 5.0F, 0.55F);
        }

        // Beam damage lands every 5 ticks over 60 ticks, so at most 12 hits of 8 each. The hurt
        // cooldown (10 ticks) outlasts that interval, so it is cleared before each hit.
        if (delayedTick >= 0 && delayedTick < FlyingSaucerBoss.LASER_FIRE_TICKS && delayedTick % 5 == 0) {
            // The column is centred on the beam origin, is LASER_BEAM_RADIUS wide on each side,
            // and runs from half a block under the impact up to the beam top.
            AABB beam = new AABB(
                    beamOrigin.x - FlyingSaucerBoss.LASER_BEAM_RADIUS, impact.y - 0.5, beamOrigin.z - FlyingSaucerBoss.LASER_BEAM_RADIUS,
                    beamOrigin.x + FlyingSaucerBoss.LASER_BEAM_RADIUS, beamOrigin.y, beamOrigin.z + FlyingSaucerBoss.LASER_BEAM_RADIUS);
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, beam, this::canDamage)) {
                target.invulnerableTime = 0;
                if (target.hurt(damageSource(), FlyingSaucerBoss.LASER_BEAM_DAMAGE)) {
                    // Fire is applied only when the hit landed.
                    target.igniteForSeconds(3.0F);
                }
            }
        }

        // Each WAVE_INTERVAL during firing starts a new wave; the blast pitch rises from 0.5 to
        // 0.8 across the firing window, giving 0.65 halfway through.
        if (delayedTick >= 0 && delayedTick < FlyingSaucerBoss.LASER_FIRE_TICKS && delayedTick % FlyingSaucerBoss.WAVE_INTERVAL == 0) {
            float blastPitch = 0.5F + delayedTick / (float) FlyingSaucerBoss.LASER_FIRE_TICKS * 0.3F;
            level().playSound(null, impact.x, impact.y, impact.z, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 2.2F, blastPitch);
            if (level() instanceof ServerLevel server) {
                // The block just under the impact gives the particle texture; air produces no
                // particles.
                BlockState ground = level().getBlockState(BlockPos.containing(impact.x, impact.y - 0.1, impact.z));
                if (!ground.isAir()) {
                    server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                            impact.x, impact.y + 0.1, impact.z, 24, 1.2, 0.1, 1.2, 0.25);
                }
            }
        }

        // Wave n starts WAVE_INTERVAL × n ticks into firing; at each age from 1 up to
        // WAVE_LIFETIME - 1 it damages the ring between its radius one tick earlier and its radius
        // now.
        for (int wave = 0; wave < FlyingSaucerBoss.WAVE_COUNT; wave++) {
            int age = delayedTick - wave * FlyingSaucerBoss.WAVE_INTERVAL;
            if (age < 1 || age >= FlyingSaucerBoss.WAVE_LIFETIME) continue;
            float inner = FlyingSaucerBoss.waveRadius(age - 1);
            float outer = FlyingSaucerBoss.waveRadius(age);
            // The search box is inflated by 0.5 beyond the outer radius and by 2.5 vertically,
            // which matches the band and height tests below.
            AABB ring = new AABB(impact, impact).inflate(outer + 0.5, 2.5, outer + 0.5);
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, ring, this::canDamage)) {
                double dx = target.getX() - impact.x;
                double dz = target.getZ() - impact.z;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Packs the entity id above an 8-bit wave index: id 5 in wave 2 gives 5 << 8 | 2 =
                // 1282.
                long key = (long) target.getId() << 8 | wave;
                // Targets more than 0.6 blocks outside the band between the two radii are skipped.
                if (distance < inner - 0.6 || distance > outer + 0.6) continue;
                // The key is added only after the distance and height checks pass, so a target
                // that is outside the ring this tick can still be hit by this wave later.
                if (Math.abs(target.getY() - impact.y) > 2.5 || !waveHits.add(key)) continue;
                if (target.hurt(damageSource(), FlyingSaucerBoss.WAVE_DAMAGE)) {
                    // Passing the negated offset makes the knockback push the target away from the
                    // impact.
                    target.knockback(1.1, -dx, -dz);
                    // Marks the velocity change so it is sent to the client.
                    target.hurtMarked = true;
                }
            }
        }
        entityData.set(DATA_TICK, tickCount);
    }

    /**
     * Players are always excluded; without an owner, every other living target can be hit.
     */
    private boolean canDamage(LivingEntity target) {
        if (!target.isAlive() || target instanceof Player) return false;
        java.util.UUID owner = entityData.get(DATA_OWNER).orElse(null);
        if (owner == null) return true;
        if (target instanceof MilitaryDrone drone && owner.equals(drone.getOwnerUUID())) return false;
        if (target instanceof MechanicalSpider spider && spider.isSummonedBy(owner)) return false;
        if (target instanceof PrismSentinel sentinel && owner.equals(sentinel.getSupportOwner())) return false;
        return true;
    }

    /**
     * The owner is looked up on each call; if that player is not found in this level, the damage
     * is magic instead of a player attack.
     */
    private DamageSource damageSource() {
        java.util.UUID ownerId = entityData.get(DATA_OWNER).orElse(null);
        if (ownerId != null && level() instanceof ServerLevel server
                && server.getEntity(ownerId) instanceof Player owner) {
            return damageSources().playerAttack(owner);
        }
        return damageSources().magic();
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        // Drawn only within 96 blocks of the viewer.
        return distanceToSqr(x, y, z) < 96.0 * 96.0;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The entity's own box is small, so the culling box is widened 21 blocks sideways and
        // BEAM_HEIGHT up and down to keep the beam and the effects around the impact from being
        // culled.
        return getBoundingBox().inflate(21.0, BEAM_HEIGHT, 21.0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
