/*
 * Defines a rideable entity that belongs to one player, whose UUID is held in synced entity data
 * and also saved to and loaded from the "Owner" tag. For the owner, a plain interaction mounts the
 * entity. A sneaking interaction runs a server-side recall that ejects riders, hands back the
 * summon item and removes the entity. While ridden, tickRidden copies the rider's view rotation
 * and fires any jump charge that onPlayerJump or handleStartJump stored in jumpPower, while
 * getRiddenInput scales the rider's strafe and reverse input. Damage and fall damage are refused,
 * the only AI goal is floating, and a GeckoLib controller loops a run animation while the limbs
 * swing.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.registry.ModItems;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A mount-only wolf that cannot be hurt and only floats on its own. Its owner
 * rides it; {@code shift + right-click} recalls it — the wolf vanishes and its
 * summon item is returned to the player's inventory.
 */
public final class RideableMechanicalWolf extends Mob implements GeoEntity, OwnableEntity, PlayerRideableJumping {

    /**
     * The owner lives in synced data so both sides agree on isOwnedBy; an empty value means
     * unowned, and then nobody passes the owner-only checks for mounting, steering or recall.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(RideableMechanicalWolf.class, EntityDataSerializers.OPTIONAL_UUID);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Charge of a pending jump from the rider's input; zero means nothing pending, and tickRidden
     * consumes it and resets it to zero.
     */
    private int jumpPower;

    public RideableMechanicalWolf(EntityType<? extends RideableMechanicalWolf> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the mount from despawning
        // when no player is near.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.42D)
                // Walks up to three blocks without jumping.
                .add(Attributes.STEP_HEIGHT, 3.0D)
                .add(Attributes.JUMP_STRENGTH, 0.65D)
                // No fall damage.
                .add(Attributes.SAFE_FALL_DISTANCE, 8.0D)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D);
    }

    /**
     * Replaces any earlier owner and re-marks the entity as persistent.
     */
    public void setOwner(Player player) {
        this.entityData.set(DATA_OWNER, Optional.of(player.getUUID()));
        this.setPersistenceRequired();
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    /**
     * Unowned wolves return false here for every entity, since the null check comes first.
     */
    public boolean isOwnedBy(Entity entity) {
        UUID owner = getOwnerUUID();
        return owner != null && owner.equals(entity.getUUID());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // Indestructible mount.
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Right-click to mount (owner only); shift + right-click to recall.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Non-owners get PASS, so the interaction falls through to other handlers instead of being
        // consumed.
        if (!isOwnedBy(player)) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            // Recall runs only on the server; the client still reports success so the hand swing
            // plays.
            if (!this.level().isClientSide) {
                recall(player);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }
        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // startRiding fails when canAddPassenger rejects the player, for example when someone
        // already rides, and then the result is PASS.
        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    private void recall(Player player) {
        // Riders are ejected before the entity is discarded so no player is left attached to a
        // removed vehicle.
        this.ejectPassengers();
        ItemStack alloy = new ItemStack(ModItems.MECHANICAL_WOLF_SUMMON.get());
        // When the inventory has no room, the summon item is dropped at the player instead, so it
        // is never lost.
        if (!player.getInventory().add(alloy)) {
            player.drop(alloy, false);
        }
        this.discard();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // At most one passenger: only the owner, and only while nobody rides.
        return passenger instanceof Player player && isOwnedBy(player) && !isVehicle();
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // Only an owner in the first seat steers; any other rider yields null and gets no control.
        return getFirstPassenger() instanceof Player player && isOwnedBy(player) ? player : null;
    }

    @Override
    public boolean shouldRiderSit() {
        return true;
    }

    @Override
    protected void tickRidden(Player rider, Vec3 input) {
        super.tickRidden(rider, input);
        // Body follows the camera like a strafing mount: running left and right
        // slides sideways instead of turning the body.
        this.setRot(rider.getYRot(), rider.getXRot() * 0.5F);
        // Head, body and previous-tick yaw are all snapped to the new yaw, so the body does not
        // interpolate a turn and sideways input slides rather than rotates.
        float bodyYaw = this.getYRot();
        this.yHeadRot = bodyYaw;
        this.yBodyRot = bodyYaw;
        this.yRotO = bodyYaw;
        // The jump fires only on the side that controls the entity's movement, and only from the
        // ground, so a charge held mid-air waits for landing.
        if (this.isControlledByLocalInstance() && this.onGround() && this.jumpPower > 0) {
            // The charge maps linearly from 0.4 toward 1.0: power 45 gives 0.4 + 0.4 × 0.5 = 0.6,
            // and power 90 or more gives the full 1.0.
            float power = this.jumpPower >= 90 ? 1.0F : 0.4F + 0.4F * this.jumpPower / 90.0F;
            // The charge is cleared before applying, so one input produces one jump.
            this.jumpPower = 0;
            Vec3 velocity = this.getDeltaMovement();
            this.setDeltaMovement(velocity.x, this.getJumpPower() * power, velocity.z);
            // hasImpulse marks the velocity as changed by something other than normal movement.
            this.hasImpulse = true;
        }
    }

    @Override
    protected Vec3 getRiddenInput(Player rider, Vec3 travelVector) {
        // Sideways input runs at half speed; backing up runs at a quarter speed.
        float sideways = rider.xxa * 0.5F;
        float forward = rider.zza;
        // Reverse input of -1 becomes -0.25; zero stays zero.
        if (forward <= 0.0F) {
            forward *= 0.25F;
        }
        return new Vec3(sideways, 0.0D, forward);
    }

    @Override
    protected float getRiddenSpeed(Player rider) {
        // Riding speed is the raw movement-speed attribute, 0.42 by default.
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    // --- Jump support ----------------------------------------------------

    @Override
    public void onPlayerJump(int power) {
        // Non-positive power is ignored, so an earlier charge is kept.
        if (power > 0) {
            this.jumpPower = power;
        }
    }

    @Override
    public boolean canJump() {
        // Jumping is allowed only while the owner is the controlling passenger.
        return getControllingPassenger() instanceof Player;
    }

    @Override
    public void handleStartJump(int power) {
        if (power > 0) {
            this.jumpPower = power;
        }
        // A null player argument makes the sound go to everyone nearby, including the rider.
        this.level().playSound(null, this, SoundEvents.WOLF_AMBIENT, SoundSource.NEUTRAL, 0.5F, 1.5F);
    }

    @Override
    public void handleStopJump() {
        // The jump itself fires in tickRidden.
    }

    // --- Animation -------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 4 ticks and stops animating once limb swing drops to 0.05 or
        // below, so a standing wolf does not run in place.
        controllers.add(new AnimationController<>(this, "movement", 4, state -> {
            if (state.getLimbSwingAmount() <= 0.05F) {
                return PlayState.STOP;
            }
            state.setAnimation(RawAnimation.begin().thenLoop("run"));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID owner = getOwnerUUID();
        // Unowned wolves write no Owner tag, so they load back unowned.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The owner is restored only when the tag holds a UUID, and persistence is set again for
        // that case.
        if (tag.hasUUID("Owner")) {
            this.entityData.set(DATA_OWNER, Optional.of(tag.getUUID("Owner")));
            this.setPersistenceRequired();
        }
    }
}
