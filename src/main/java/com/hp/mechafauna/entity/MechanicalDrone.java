/*
 * A hovering combat mob that either fights on its own AI under a terrain-relative altitude cap,
 * or, once a player owner is set, turns its AI off and becomes a mount flown by that owner.
 * Ownership is a synced optional UUID, saved under "Owner"; both setOwner and loading an owner
 * switch AI off. While ridden, setManualControls stores ascend, descend and fire flags,
 * getRiddenInput turns them into vertical input, travel applies it, and the server tick shoots at
 * the hostile under the rider's aim. Unowned drones use the inherited action system for timed gun
 * bursts.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.entity.ai.CombatMoveControl;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class MechanicalDrone extends MechanicalMob implements OwnableEntity {
	private static final String GUN = "gun";
	private static final String HOVER = "animation.mechanical_drone.hover";
	private static final String ROTORS = "animation.mechanical_drone.rotors";
	private static final double KNOCKBACK_RESISTANCE = 0.20;
	/**
	 * Synced so that client and server agree on ownership in getControllingPassenger and
	 * canAddPassenger.
	 */
	private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID = SynchedEntityData.defineId(MechanicalDrone.class, EntityDataSerializers.OPTIONAL_UUID);
	/**
	 * Plain fields, not synced or saved; they change only through setManualControls.
	 */
	private boolean manualAscend;
	private boolean manualDescend;
	private boolean manualFiring;

	public MechanicalDrone(EntityType<? extends MechanicalDrone> entityType, Level level) {
		super(entityType, level);
		moveControl = new AltitudeCappedMoveControl(this);
		setNoGravity(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_OWNER_UUID, Optional.empty());
	}

	@Override
	public void tick() {
		super.tick();
		// Owned drones return early, so the ceiling correction below applies only to unowned
		// drones.
		if (isOwnedDrone()) {
			if (!level().isClientSide) {
				if (getControllingPassenger() instanceof Player player && isOwnedBy(player)) {
					// One laser every fourth tick while fire is held, and only when
					// getAimedHostile finds something.
					if (manualFiring && tickCount % 4 == 0) {
						LivingEntity target = getAimedHostile(player);
						if (target != null) {
							launchCyanLaser(target, WeaponMount.DRONE_GUN, WeaponMount.DRONE_GUN.muzzle(), 2.8, 1.0f);
						}
					}
				} else {
					// With no owning rider the flags are cleared, so a dismounted drone stops
					// climbing or firing.
					setManualControls(false, false, false);
				}
			}
			return;
		}
		if (!level().isClientSide) {
			// Example: ground top at Y 64 gives a ceiling of 67, so a drone at 70 is sent back
			// down to 67.
			double ceiling = getFlightCeiling();
			if (getY() > ceiling) {
				getMoveControl().setWantedPosition(getX(), ceiling, getZ(), 1.0);
			}
		}
	}

	/**
	 * Turns a hostile drone into an owned mount: it is kept from despawning, its AI is off and its
	 * current target is dropped.
	 */
	public void setOwner(Player owner) {
		entityData.set(DATA_OWNER_UUID, Optional.of(owner.getUUID()));
		setPersistenceRequired();
		setNoAi(true);
		setTarget(null);
	}

	public UUID getOwnerUUID() {
		return entityData.get(DATA_OWNER_UUID).orElse(null);
	}

	public boolean isOwnedDrone() {
		return entityData.get(DATA_OWNER_UUID).isPresent();
	}

	public boolean isOwnedBy(Entity entity) {
		UUID owner = getOwnerUUID();
		return owner != null && owner.equals(entity.getUUID());
	}

	public void setManualControls(boolean ascend, boolean descend, boolean firing) {
		// Fire is detected on its rising edge, so the gun animation plays once per press, not on
		// every call with firing true.
		boolean startedFiring = firing && !manualFiring;
		manualAscend = ascend;
		manualDescend = descend;
		manualFiring = firing;
		if (startedFiring && !level().isClientSide) {
			triggerAnim("action", GUN);
		}
	}

	@Override
	public LivingEntity getControllingPassenger() {
		// Only the owner is treated as the controller; any other passenger falls back to the
		// default.
		if (isOwnedDrone() && getFirstPassenger() instanceof Player player && isOwnedBy(player)) {
			return player;
		}
		return super.getControllingPassenger();
	}

	@Override
	protected boolean canAddPassenger(Entity passenger) {
		// Only the owner may board, and only once the drone is owned.
		return isOwnedDrone() && passenger instanceof Player player && isOwnedBy(player) && super.canAddPassenger(passenger);
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		// An empty-handed owner mounts; the client only reports success, the server does the
		// riding and passes if startRiding fails.
		if (isOwnedBy(player) && player.getItemInHand(hand).isEmpty()) {
			if (level().isClientSide) {
				return InteractionResult.sidedSuccess(true);
			}
			return player.startRiding(this) ? InteractionResult.sidedSuccess(false) : InteractionResult.PASS;
		}
		return super.mobInteract(player, hand);
	}

	@Override
	protected void tickRidden(Player player, Vec3 input) {
		super.tickRidden(player, input);
		// Pitch is held at zero and yaw follows the rider; head, body and previous yaw are copied
		// so the model turns without lag.
		setRot(player.getYRot(), 0.0f);
		float yRot = getYRot();
		yHeadRot = yRot;
		yBodyRot = yRot;
		yRotO = yRot;
	}

	protected Vec3 getRiddenInput(Player player, Vec3 input) {
		// Both or neither pressed gives 0; ascend alone gives 1.0, descend alone -1.0.
		double vertical = manualAscend == manualDescend ? 0.0 : manualAscend ? 1.0 : -1.0;
		return new Vec3(player.xxa, vertical, player.zza);
	}

	protected float getRiddenSpeed(Player player) {
		return (float) getAttributeValue(Attributes.FLYING_SPEED);
	}

	@Override
	public void travel(Vec3 input) {
		// Rider flight uses its own physics: each tick adds 0.085 of input, then keeps 82% of
		// velocity; full input settles near 0.0697 / 0.18 ≈ 0.39 blocks per tick.
		if (isOwnedDrone() && getControllingPassenger() instanceof Player && isControlledByLocalInstance()) {
			moveRelative(0.085f, input);
			move(MoverType.SELF, getDeltaMovement());
			setDeltaMovement(getDeltaMovement().scale(0.82));
			calculateEntityAnimation(true);
			return;
		}
		super.travel(input);
	}

	@Override
	public boolean isAlliedTo(Entity other) {
		if (isOwnedBy(other)) {
			return true;
		}
		LivingEntity owner = getOwner();
		// Reads as (owner exists and is allied to other) or the inherited check.
		return owner != null && owner.isAlliedTo(other) || super.isAlliedTo(other);
	}

	public boolean shouldRiderSit() {
		return false;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		UUID owner = getOwnerUUID();
		// The key is written only for owned drones, so on load its absence means unowned.
		if (owner != null) {
			tag.putUUID("Owner", owner);
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.hasUUID("Owner")) {
			entityData.set(DATA_OWNER_UUID, Optional.of(tag.getUUID("Owner")));
			setNoAi(true);
		}
	}

	/**
	 * Casts a 48-block ray from the rider's eyes and returns the nearest living enemy whose box it
	 * enters, or null. Candidates come from the rider's box swept along the look and grown by 1.5;
	 * allies of the drone, the rider and mobs out of the rider's sight are skipped. Example:
	 * enemies struck at 10 and 20 blocks give the one at 10.
	 */
	private LivingEntity getAimedHostile(Player player) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		double range = 48.0;
		Vec3 end = eye.add(look.scale(range));
		AABB searchBounds = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5);
		LivingEntity bestTarget = null;
		double bestDistance = range;

		for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, searchBounds, entity -> entity != player
				&& entity instanceof Enemy
				&& entity.isAlive()
				&& !isAlliedTo(entity))) {
			if (!player.hasLineOfSight(target)) {
				continue;
			}
			// The clip gives the ray's entry point; entities in the search box but off the ray are
			// dropped here.
			Vec3 hitPoint = target.getBoundingBox().clip(eye, end).orElse(null);
			if (hitPoint == null) {
				continue;
			}
			double hitDistance = eye.distanceTo(hitPoint);
			if (hitDistance < bestDistance) {
				bestTarget = target;
				bestDistance = hitDistance;
			}
		}
		return bestTarget;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// FLYING_SPEED here is the value getRiddenSpeed returns.
		return createAttributes(22.0, 0.54, 1.0, 32.0, KNOCKBACK_RESISTANCE)
				.add(Attributes.FLYING_SPEED, 0.72);
	}

	protected PathNavigation createNavigation(Level level) {
		return new FlyingPathNavigation(this, level);
	}

	@Override
	protected String getMovementAnimation() {
		return HOVER;
	}

	@Override
	protected String getIdleAnimation() {
		return HOVER;
	}

	@Override
	protected float getCombatTurnSpeed() {
		return 28.0f;
	}

	@Override
	protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
		// A burst goes on while the target is alive, visible and within 18 blocks (324 = 18²), a
		// little past the 17-block start range, so a target at 17.5 blocks keeps a running burst.
		return GUN.equals(action) && target.isAlive() && hasLineOfSight(target) && distanceToSqr(target) <= 324.0;
	}

	@Override
	protected Map<String, String> getActionAnimations() {
		return Map.of(GUN, "animation.mechanical_drone.fire");
	}

	@Override
	protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<MechanicalDrone>(this, "rotors", 0, state -> {
			state.setAnimation(RawAnimation.begin().thenLoop(ROTORS));
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
		// The gun starts only within 17 blocks, since 289 = 17².
		return distanceSquared <= 289.0 ? List.of(GUN) : List.of();
	}

	@Override
	public int getActionDuration(String action) {
		return 33;
	}

	@Override
	public int getActionCooldown(String action) {
		return 46;
	}

	@Override
	public double getCombatHoldDistance() {
		return 9.5;
	}

	@Override
	public double getChaseSpeed() {
		return 1.0;
	}

	@Override
	protected void onActionStarted(String action, LivingEntity target) {
		level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 0.65f, 1.45f);
	}

	@Override
	protected void onActionTick(String action, int actionTick, LivingEntity target) {
		// Within the 33-tick action this fires on ticks 5, 8, 11, 14, 17, 20, 23, 26 and 29, nine
		// shots.
		if (GUN.equals(action) && actionTick >= 5 && actionTick <= 29 && actionTick % 3 == 2) {
			launchCyanLaser(target, WeaponMount.DRONE_GUN, WeaponMount.DRONE_GUN.muzzle(), 2.8, 1.0f);
		}
	}

	/**
	 * The ceiling is three blocks above the highest motion-blocking non-leaf block in the drone's
	 * column, so it follows the terrain.
	 */
	private double getFlightCeiling() {
		int groundHeight = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(getX()), Mth.floor(getZ()));
		return groundHeight + 3.0;
	}

	/**
	 * Move control that keeps the flying path below the drone's ceiling, worked out again each
	 * tick as the ground beneath changes.
	 */
	private static final class AltitudeCappedMoveControl extends CombatMoveControl.Flying {
		private final MechanicalDrone drone;

		private AltitudeCappedMoveControl(MechanicalDrone drone) {
			super(drone, 20, true);
			this.drone = drone;
		}

		@Override
		public void tick() {
			// Any target height is clamped to the ceiling; with no target, a drone above the
			// ceiling is given one straight down to it.
			if (hasWanted()) {
				wantedY = Math.min(wantedY, drone.getFlightCeiling());
			} else if (drone.getY() > drone.getFlightCeiling()) {
				setWantedPosition(drone.getX(), drone.getFlightCeiling(), drone.getZ(), 1.0);
			}
			super.tick();
		}
	}
}
