/*
 * Provides a fixed-size hitbox part of a FlyingSaucerBoss that keeps only its weapon index and
 * dimensions and has no synced or saved data of its own. Hits on it go to the parent's hurt(part,
 * source, amount), which receives this part as an argument. It can be picked or hit by projectiles
 * only while the parent is alive and, for a weapon-bound part, while the parent reports that
 * weapon as not destroyed.
 */
package com.hp.mechafauna.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * A hitbox part of the flying saucer.
 *
 * Damage is forwarded to the parent, which holds all real state. A part bound to a
 * weapon (non-negative index) stops being hittable once that weapon is destroyed.
 */
public final class SaucerDamagePart extends PartEntity<FlyingSaucerBoss> {

    /**
     * A negative index marks a part not tied to any weapon, which stays hittable as long as the
     * parent lives.
     */
    private final int weaponIndex;
    private final EntityDimensions dimensions;

    public SaucerDamagePart(FlyingSaucerBoss parent, int weaponIndex, float width, float height) {
        super(parent);
        this.weaponIndex = weaponIndex;
        this.dimensions = EntityDimensions.scalable(width, height);
        // Called after the dimensions field is set so the bounding box takes this part's width and
        // height.
        refreshDimensions();
    }

    public int weaponIndex() {
        return weaponIndex;
    }

    /**
     * setPos takes the bottom of the box, so half the height is subtracted: height 2 at centre 10
     * places the bottom at 9.
     */
    public void setPartPosition(double x, double centerY, double z) {
        setPos(x, centerY - dimensions.height() * 0.5, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return getParent().isAlive()
                && (weaponIndex < 0 || !getParent().isWeaponDestroyed(weaponIndex));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The parent decides whether the hit counts, and its result is returned unchanged.
        return getParent().hurt(this, source, amount);
    }

    @Override
    public boolean is(Entity entity) {
        // Treats the parent as the same entity, so a check against the saucer also matches its
        // parts.
        return this == entity || getParent() == entity;
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        // A part has no spawn packet of its own; asking for one throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return dimensions;
    }

    @Override
    public boolean shouldBeSaved() {
        // Parts are never written to disk; they belong to the parent.
        return false;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return isPickable();
    }
}
