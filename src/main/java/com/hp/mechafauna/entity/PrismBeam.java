/*
 * A short-lived beam entity that carries its yaw, pitch and length to clients through synced data
 * for rendering. The owner calls configure again on each tick to keep it; without that refresh,
 * server ticks count life down from 3 and discard it. Nothing is saved or loaded, so owner and
 * lifetime exist only in memory.
 */
package com.hp.mechafauna.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PrismBeam extends Entity {
    private static final int KEEP_ALIVE_TICKS = 3;
    private static final EntityDataAccessor<Float> DATA_BEAM_YAW =
            SynchedEntityData.defineId(PrismBeam.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BEAM_PITCH =
            SynchedEntityData.defineId(PrismBeam.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BEAM_LENGTH =
            SynchedEntityData.defineId(PrismBeam.class, EntityDataSerializers.FLOAT);

    private UUID ownerId;
    /**
     * Refreshed by configure; the beam survives up to three server ticks after the last call.
     */
    private int life = KEEP_ALIVE_TICKS;

    public PrismBeam(EntityType<? extends PrismBeam> entityType, Level level) {
        super(entityType, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BEAM_YAW, 0.0F);
        builder.define(DATA_BEAM_PITCH, 0.0F);
        builder.define(DATA_BEAM_LENGTH, 0.0F);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public void configure(Player owner, Vec3 origin, float yaw, float pitch, float length) {
        ownerId = owner.getUUID();
        life = KEEP_ALIVE_TICKS;
        setPos(origin);
        setYRot(yaw);
        setXRot(pitch);
        entityData.set(DATA_BEAM_YAW, yaw);
        entityData.set(DATA_BEAM_PITCH, pitch);
        // Length is clamped to at least 0.05, so the beam never has zero length.
        entityData.set(DATA_BEAM_LENGTH, Math.max(0.05F, length));
    }

    public boolean ownedBy(Player player) {
        // This returns false before configure has run, since ownerId is still null.
        return player.getUUID().equals(ownerId);
    }

    public float getBeamYaw() {
        return entityData.get(DATA_BEAM_YAW);
    }

    public float getBeamPitch() {
        return entityData.get(DATA_BEAM_PITCH);
    }

    public float getBeamLength() {
        return entityData.get(DATA_BEAM_LENGTH);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && --life <= 0) {
            discard();
        }
    }

    /**
     * Spans from the origin to the beam's end, padded by 0.4, so a beam whose origin is off-screen
     * is still drawn.
     */
    @Override
    public AABB getBoundingBoxForCulling() {
        Vec3 end = position().add(Vec3.directionFromRotation(getBeamPitch(), getBeamYaw()).scale(getBeamLength()));
        return new AABB(position(), end).inflate(0.4);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
