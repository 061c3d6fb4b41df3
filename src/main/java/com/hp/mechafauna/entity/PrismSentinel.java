/*
 * A flying mob that charges a beam and then fires it at one locked target: either a steady laser
 * that deals damage every 10 ticks, or a sweep that spins the beam through two full turns. On the
 * server, the base class's action hooks (onActionStarted, onActionTick, shouldContinueAction)
 * advance a synced laser tick and ease synced yaw, pitch and body pitch toward the target. Each
 * client smooths those synced values per tick for drawing, and the same getters build the beam
 * geometry on both sides. A sentinel given a support owner turns into an ally that picks hostile
 * mobs as targets, fires with no end and no recharge, and is discarded when its tick budget runs
 * out.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.entity.ai.CombatMoveControl;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.slf4j.Logger;

public final class PrismSentinel extends MechanicalMob {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final String LASER = "laser";
	private static final String LASER_SWEEP = "laser_sweep";
	/**
	 * Charging lasts 13 ticks, so the beam is live for laser ticks 13 through 132 inclusive; both
	 * end ticks come to 13 + 120 = 133.
	 */
	private static final int LASER_FIRE_TICK = 13;
	private static final int SWEEP_FIRE_TICK = 13;
	private static final int LASER_FIRE_DURATION = 120;
	private static final int LASER_END_TICK = LASER_FIRE_TICK + LASER_FIRE_DURATION;
	private static final int SWEEP_END_TICK = SWEEP_FIRE_TICK + LASER_FIRE_DURATION;
	/**
	 * 133 + 68 = 201 ticks, set when an attack starts, so about 60 ticks remain after a 141-tick
	 * non-support action ends.
	 */
	private static final int SHARED_ATTACK_COOLDOWN = LASER_END_TICK + 68;
	private static final int SWEEP_ROTATION_COUNT = 2;
	private static final double LASER_RANGE = 24.0;
	private static final String FIRE_ANIMATION = "animation.prism_sentinel.fire";
	private static final String SWEEP_ANIMATION = "animation.prism_sentinel.laser_sweep";

	/**
	 * Mirrors the action tick to clients; isLaserFiring, the charge and power curves and the
	 * animation time all read it, so they agree on both sides.
	 */
	private static final EntityDataAccessor<Integer> DATA_LASER_TICK = SynchedEntityData
			.defineId(PrismSentinel.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Float> DATA_LASER_YAW = SynchedEntityData
			.defineId(PrismSentinel.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_LASER_PITCH = SynchedEntityData
			.defineId(PrismSentinel.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_BODY_PITCH = SynchedEntityData
			.defineId(PrismSentinel.class, EntityDataSerializers.FLOAT);
	/**
	 * Entity id to the sweep rotation index (0 or 1) in which that entity last took sweep damage;
	 * it limits each victim to one hit per rotation and is cleared on action start and while idle.
	 */
	private final Map<Integer, Integer> lastSweepHitCycle = new HashMap<>();
	/**
	 * -1 means no locked target; the non-support continue check needs the live target's id to
	 * match this.
	 */
	private int laserTargetId = -1;
	private int sharedAttackCooldown;
	/**
	 * -1 marks a sentinel with no lifetime; a positive value counts down once per server tick to
	 * discard.
	 */
	private int supportTicks = -1;
	private UUID supportOwner;
	/**
	 * Current and previous-tick client values for yaw, pitch and body pitch, used for partial-tick
	 * interpolation; clientTracking records whether the last client tick was inside an action.
	 */
	private float clientYaw;
	private float clientYawOld;
	private float clientPitch;
	private float clientPitchOld;
	private float clientBodyPitch;
	private float clientBodyPitchOld;
	private boolean clientTracking;

	public PrismSentinel(EntityType<? extends PrismSentinel> entityType, Level level) {
		super(entityType, level);
		// The flying move control and zero gravity keep it airborne; createNavigation supplies a
		// matching flying path navigation.
		this.moveControl = new CombatMoveControl.Flying(this, 20, true);
		this.setNoGravity(true);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createAttributes(24.0, 0.32, 2.0, 32.0, 0.25).add(Attributes.FLYING_SPEED, 0.38);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// All four synced values start at zero, which reads as idle, level and not firing.
		builder.define(DATA_LASER_TICK, 0);
		builder.define(DATA_LASER_YAW, 0.0F);
		builder.define(DATA_LASER_PITCH, 0.0F);
		builder.define(DATA_BODY_PITCH, 0.0F);
	}

	/** Attaches this sentinel to a player summoner. It lives until this tick budget runs out. */
	public void assignSupport(Player owner, int lifeTicks) {
		// setPersistenceRequired stops natural despawning; a lifeTicks of 0 or less never triggers
		// the countdown discard in tick, and it is not saved, so it reloads as -1 with the same
		// effect.
		this.supportOwner = owner.getUUID();
		this.supportTicks = lifeTicks;
		this.setPersistenceRequired();
		// With the target cleared, retargetSupport picks the next one under the support rules at
		// its next 10-tick search.
		this.setTarget(null); // drop any previous target
	}

	public UUID getSupportOwner() {
		return this.supportOwner;
	}

	/**
	 * Keeps a living, still-attackable target; otherwise clears it at once and searches only on
	 * ticks divisible by 10. The nearest candidate wins by squared distance, inside a box of
	 * follow range horizontally and 8 blocks vertically, and also no farther than the follow range
	 * in a straight line, since nearestDistance starts at range squared. Example: range 32 leaves
	 * out a box corner 40 blocks away. The strict less-than keeps the first of equally near
	 * candidates.
	 */
	private void retargetSupport() {
		LivingEntity current = this.getTarget();
		if (current != null && current.isAlive() && this.canAttack(current)) {
			return; // keep an engaged, still-valid target
		}
		if (current != null) {
			this.setTarget(null);
		}
		// Only search for a new target every 10 ticks.
		if (this.tickCount % 10 != 0) {
			return;
		}
		double range = this.getAttributeValue(Attributes.FOLLOW_RANGE);
		AABB area = this.getBoundingBox().inflate(range, 8.0, range);
		LivingEntity nearest = null;
		double nearestDistance = range * range;
		for (LivingEntity entity : this.level().getEntitiesOfClass(LivingEntity.class, area,
				candidate -> candidate != this && this.canAttack(candidate))) {
			double distance = this.distanceToSqr(entity);
			if (distance < nearestDistance) {
				nearest = entity;
				nearestDistance = distance;
			}
		}
		if (nearest != null) {
			this.setTarget(nearest);
			LOGGER.debug("Support prism target acquired entity={} target={} type={}", this.getId(),
					nearest.getId(), nearest.getType());
		}
	}

	@Override
	public boolean isAlliedTo(Entity other) {
		// Only a support sentinel widens alliance: to its owner by UUID and to anything
		// samePlayerSummon accepts. Every other case falls back to the base rule.
		return (this.supportOwner != null
				&& (this.supportOwner.equals(other.getUUID()) || samePlayerSummon(this, other)))
				|| super.isAlliedTo(other);
	}

	@Override
	public boolean canAttack(LivingEntity target) {
		// A support sentinel refuses players, anything that is not an Enemy, and its allies, and
		// then the base check must also pass; a hostile sentinel uses only the base check.
		if (this.supportOwner != null && (target instanceof Player || !(target instanceof Enemy) || this.isAlliedTo(target))) {
			return false;
		}
		return super.canAttack(target);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		if (this.supportOwner != null) {
			tag.putUUID("SupportOwner", this.supportOwner);
		}
		// Only a live countdown is written; a missing key reads back as -1.
		if (this.supportTicks > 0) {
			tag.putInt("SupportTicks", this.supportTicks);
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// Missing keys reset to null and -1, so a loaded sentinel without support data acts as a
		// normal hostile one.
		this.supportOwner = tag.hasUUID("SupportOwner") ? tag.getUUID("SupportOwner") : null;
		this.supportTicks = tag.contains("SupportTicks") ? tag.getInt("SupportTicks") : -1;
	}

	@Override
	public void tick() {
		// Retargeting runs before super.tick so the target chosen here is already set when the
		// mob's AI runs this tick.
		if (!this.level().isClientSide && this.supportOwner != null) {
			this.retargetSupport();
		}
		// The shared recharge counts down on the server only.
		if (!this.level().isClientSide && this.sharedAttackCooldown > 0) {
			this.sharedAttackCooldown--;
		}
		super.tick();
		// The budget is spent after super.tick; when it reaches zero the entity is discarded and
		// the method returns before any synced data is written. Example: lifeTicks 200 discards it
		// on the 200th server tick after assignSupport.
		if (!this.level().isClientSide && this.supportTicks > 0 && --this.supportTicks == 0) {
			this.discard();
			return;
		}
		// On the first client tick of an action, the smoothed values snap to the synced ones so
		// the beam does not swing in from an old angle. After that they move at most 12 degrees
		// per tick, and the getters use them only while clientTracking is true.
		if (this.level().isClientSide) {
			float yaw = this.entityData.get(DATA_LASER_YAW);
			float pitch = this.entityData.get(DATA_LASER_PITCH);
			float bodyPitch = this.entityData.get(DATA_BODY_PITCH);
			if (!this.clientTracking) {
				this.clientYaw = yaw;
				this.clientPitch = pitch;
				this.clientBodyPitch = bodyPitch;
			}
			this.clientYawOld = this.clientYaw;
			this.clientPitchOld = this.clientPitch;
			this.clientBodyPitchOld = this.clientBodyPitch;
			this.clientYaw = Mth.approachDegrees(this.clientYaw, yaw, 12.0F);
			this.clientPitch = Mth.approachDegrees(this.clientPitch, pitch, 12.0F);
			this.clientBodyPitch = Mth.approachDegrees(this.clientBodyPitch, bodyPitch, 12.0F);
			this.clientTracking = this.isPerformingAction();
		} else if (this.isPerformingAction()) {
			float yaw = this.entityData.get(DATA_LASER_YAW);
			this.setYRot(yaw);
			this.setYBodyRot(yaw);
			this.setYHeadRot(yaw);
		} else {
			// Idle: the laser tick resets, body tilt eases back to level at 2 degrees per tick,
			// and the locked target and the sweep hit record are cleared.
			this.entityData.set(DATA_LASER_TICK, 0);
			this.entityData.set(DATA_BODY_PITCH, Mth.approach(this.entityData.get(DATA_BODY_PITCH), 0.0F, 2.0F));
			this.laserTargetId = -1;
			this.lastSweepHitCycle.clear();
		}
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		return new FlyingPathNavigation(this, level);
	}

	@Override
	protected String getMovementAnimation() {
		return null;
	}

	@Override
	protected float getCombatTurnSpeed() {
		// Turns slowly while an action is running.
		return this.isPerformingAction() ? 1.5F : 6.0F;
	}

	@Override
	protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
		// A support prism keeps firing while its target stays valid and within laser range.
		if (this.supportOwner != null && LASER.equals(action)) {
			// Range is checked squared against 24 blocks. Storing the id here lets a support beam
			// follow whatever target retargetSupport picks next.
			if (!target.isAlive() || !this.canAttack(target) || this.distanceToSqr(target) > LASER_RANGE * LASER_RANGE) {
				return false;
			}
			this.laserTargetId = target.getId();
			return true;
		}
		// A hostile beam ends when the target changes id, dies, turns creative or spectator, or
		// goes past 32 blocks, which is farther than the 24-block range needed to start.
		return (LASER.equals(action) || LASER_SWEEP.equals(action))
				&& target.isAlive() && target.getId() == this.laserTargetId
				&& !(target instanceof Player player && (player.isCreative() || player.isSpectator()))
				&& this.distanceToSqr(target) <= 32.0 * 32.0;
	}

	@Override
	protected Map<String, String> getActionAnimations() {
		return Map.of(
				LASER, FIRE_ANIMATION,
				LASER_SWEEP, SWEEP_ANIMATION
		);
	}

	@Override
	public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
		// Compared squared: 5 to 24 blocks; for example, distanceSquared 16 (4 blocks) offers
		// nothing.
		if (distanceSquared < 5.0 * 5.0 || distanceSquared > LASER_RANGE * LASER_RANGE) {
			return List.of(); // too close or out of laser range
		}
		if (this.supportOwner != null) {
			// Support prisms ignore the shared recharge.
			return List.of(LASER);
		}
		if (this.sharedAttackCooldown > 0) {
			return List.of();
		}
		// One chance in five picks the sweep.
		return this.random.nextInt(5) == 0 ? List.of(LASER_SWEEP) : List.of(LASER);
	}

	@Override
	public int getActionDuration(String action) {
		// A support prism fires indefinitely.
		if (this.supportOwner != null && LASER.equals(action)) {
			// Only shouldContinueAction can end a support laser; onActionTick wraps its laser tick
			// to keep the beam in its firing window.
			return Integer.MAX_VALUE;
		}
		// Non-support actions run 133 + 8 = 141 ticks, eight ticks past the beam's end tick.
		return (LASER.equals(action) ? LASER_END_TICK : SWEEP_END_TICK) + 8;
	}

	@Override
	public int getActionCooldown(String action) {
		return this.supportOwner != null ? 0 : SHARED_ATTACK_COOLDOWN;
	}

	@Override
	public double getCombatHoldDistance() {
		return 11.0;
	}

	@Override
	public double getCombatRetreatDistance() {
		// Matches the 5-block minimum firing distance in getAvailableActions.
		return 5.0;
	}

	@Override
	public double getChaseSpeed() {
		return 1.0;
	}

	@Override
	protected void onActionStarted(String action, LivingEntity target) {
		if (LASER.equals(action) || LASER_SWEEP.equals(action)) {
			// Locks the target, then restarts the beam from the current body yaw at level pitch;
			// the sound plays with a null player, so no one is left out of hearing it.
			this.laserTargetId = target.getId();
			// Both attacks start the shared recharge; a support prism never recharges.
			if (this.supportOwner == null) {
				this.sharedAttackCooldown = SHARED_ATTACK_COOLDOWN;
			}
			this.lastSweepHitCycle.clear();
			this.entityData.set(DATA_LASER_TICK, 0);
			this.entityData.set(DATA_LASER_YAW, this.yBodyRot);
			this.entityData.set(DATA_LASER_PITCH, 0.0F);
			this.entityData.set(DATA_BODY_PITCH, 0.0F);
			this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(),
					SoundSource.HOSTILE, 0.75F, 1.65F);
		}
	}

	@Override
	protected void onActionTick(String action, int actionTick, LivingEntity target) {
		if (!LASER.equals(action) && !LASER_SWEEP.equals(action)) {
			return;
		}
		// Support lasers wrap past the fire tick into 13..132; for example, actionTick 250 gives
		// 13 + 237 % 120 = 130, and 253 gives 13. Firing, power and animation time therefore
		// repeat every 120 ticks.
		this.entityData.set(DATA_LASER_TICK, this.supportOwner != null && LASER.equals(action)
				&& actionTick >= LASER_FIRE_TICK
				? LASER_FIRE_TICK + (actionTick - LASER_FIRE_TICK) % LASER_FIRE_DURATION
				: actionTick);
		// Aims from a point above the feet that scales with model scale, toward the center of the
		// target's box.
		Vec3 aimOrigin = this.position().add(0.0, 0.759375 * this.getModelScale(), 0.0);
		Vec3 offset = target.getBoundingBox().getCenter().subtract(aimOrigin);
		// atan2(-x, z) gives yaw with 0 facing +Z; a target due +X gives -90. Pitch is negated, so
		// a target below gives a positive pitch.
		float wantedYaw = (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));
		float wantedPitch = (float) -Math.toDegrees(Math.atan2(offset.y, offset.horizontalDistance()));
		// A support beam turns 12 degrees per tick; a hostile one turns 1.5, so it lags behind a
		// moving target.
		float turnSpeed = this.supportOwner != null ? 12.0F : 1.5F;
		this.entityData.set(DATA_LASER_YAW,
				Mth.approachDegrees(this.entityData.get(DATA_LASER_YAW), wantedYaw, turnSpeed));
		this.entityData.set(DATA_LASER_PITCH,
				Mth.approachDegrees(this.entityData.get(DATA_LASER_PITCH), wantedPitch, turnSpeed));

		// Body tilt follows the aim pitch, clamped to 0–42 degrees.
		float wantedBodyPitch = Mth.clamp(wantedPitch, 0.0F, 42.0F);
		this.entityData.set(DATA_BODY_PITCH,
				Mth.approach(this.entityData.get(DATA_BODY_PITCH), wantedBodyPitch, turnSpeed));

		// During the charge the beam only aims and does no damage.
		if (!this.isLaserFiring()) {
			return;
		}
		// A steady laser deals 2 damage on ticks 13, 23, 33 and so on. For support lasers the raw
		// actionTick is used here, which still lands every 10 ticks.
		if (LASER.equals(action) && (actionTick - LASER_FIRE_TICK) % 10 == 0) {
			this.damageLaserVictims(this.getLaserRay(0.0F).victims(), 2.0F);
		} else if (LASER_SWEEP.equals(action)) {
			this.damageSweepArc(actionTick);
		}
	}

	/**
	 * Two turns over 119 ticks is about 6.05 degrees per tick, which gives ceil(6.05 / 2) = 4
	 * steps and so 5 ray samples from last tick's yaw to this one. cycle is 0 for the first half
	 * of the progress and 1 after, and the min keeps progress 1.0 at index 1. A victim takes 8
	 * damage and 4 seconds of fire at most once per cycle, and it is recorded only when hurt
	 * succeeds, so a refused hit can land on a later tick.
	 */
	private void damageSweepArc(int actionTick) {
		// Sample partial yaw between ticks; otherwise fast turns can tunnel between interpolated poses.
		float previousYaw = this.sweepYawAtTick(actionTick - 1.0F);
		float currentYaw = this.sweepYawAtTick(actionTick);
		float yawDelta = Mth.wrapDegrees(currentYaw - previousYaw);
		int steps = Math.max(1, Mth.ceil(Math.abs(yawDelta) / 2.0F));
		int cycle = Math.min(SWEEP_ROTATION_COUNT - 1, (int)(this.sweepProgressAtTick(actionTick)
				* SWEEP_ROTATION_COUNT));
		Set<Integer> hitThisTick = new HashSet<>();
		for (int step = 0; step <= steps; step++) {
			float yaw = previousYaw + yawDelta * step / steps;
			LaserRay ray = this.traceLaser(0.0F, yaw, this.getLaserPitch(0.0F));
			for (LivingEntity victim : ray.victims()) {
				if (hitThisTick.add(victim.getId())
						&& this.lastSweepHitCycle.getOrDefault(victim.getId(), -1) != cycle
						&& victim.hurt(this.damageSources().mobAttack(this), 8.0F)) {
					victim.igniteForSeconds(4.0F);
					this.lastSweepHitCycle.put(victim.getId(), cycle);
				}
			}
		}
	}

	private float sweepYawAtTick(float tick) {
		// Subtracts progress times 720 degrees from the model yaw; progress 0.25 gives the base
		// yaw minus 180.
		return Mth.wrapDegrees(this.getLaserModelYaw(0.0F)
				- this.sweepProgressAtTick(tick) * 360.0F * SWEEP_ROTATION_COUNT);
	}

	private float sweepProgressAtTick(float tick) {
		// (tick - 13) / 119, clamped: tick 13 gives 0, tick 72 gives 0.5, and tick 132, the last
		// firing tick, gives 1, so the full two turns are reached.
		return Mth.clamp((tick - SWEEP_FIRE_TICK) / (float)(LASER_FIRE_DURATION - 1), 0.0F, 1.0F);
	}

	private void damageLaserVictims(List<LivingEntity> victims, float damage) {
		for (LivingEntity victim : victims) {
			// Fire is applied only when the damage was accepted.
			if (victim.hurt(this.damageSources().mobAttack(this), damage)) {
				victim.igniteForSeconds(4.0F);
			}
		}
	}

	public boolean isLaserFiring() {
		// Reads the synced tick, so clients and the server see the same firing window of [13,
		// 133).
		int tick = this.entityData.get(DATA_LASER_TICK);
		String action = this.getActiveAction();
		return this.isAlive() && ((LASER.equals(action)
				&& tick >= LASER_FIRE_TICK && tick < LASER_END_TICK)
				|| (LASER_SWEEP.equals(action)
				&& tick >= SWEEP_FIRE_TICK && tick < SWEEP_END_TICK));
	}

	public float getLaserChargePower(float partialTick) {
		String action = this.getActiveAction();
		if (!this.isAlive() || !this.isPerformingAction() || (!LASER.equals(action)
				&& !LASER_SWEEP.equals(action))) {
			return 0.0F;
		}
		int fireTick = LASER_SWEEP.equals(action) ? SWEEP_FIRE_TICK : LASER_FIRE_TICK;
		float tick = this.entityData.get(DATA_LASER_TICK) + partialTick;
		// Rises as (tick + 1) / 13 before firing: tick 6 gives 7/13, about 0.54, and tick 12 gives
		// 1. It is 0 once the beam fires.
		return tick < fireTick ? Mth.clamp((tick + 1.0F) / fireTick, 0.0F, 1.0F) : 0.0F;
	}

	/** Mob yaw for rendering/muzzle placement. Do not add sweep progress here. */
	public float getLaserModelYaw(float partialTick) {
		// On the server, or on a client between actions, the raw synced yaw is used; rotLerp takes
		// the short way across the -180/180 seam.
		return this.level().isClientSide && this.clientTracking
				? Mth.rotLerp(partialTick, this.clientYawOld, this.clientYaw)
				: this.entityData.get(DATA_LASER_YAW);
	}

	/** Beam capture yaw; during sweep this can rotate up to SWEEP_ROTATION_COUNT turns. */
	public float getLaserYaw(float partialTick) {
		float baseYaw = this.getLaserModelYaw(partialTick);
		if (!LASER_SWEEP.equals(this.getActiveAction())) {
			return baseYaw;
		}
		// Adds the sweep rotation on top of the model yaw, using the same progress curve as the
		// damage sampling.
		float tick = this.entityData.get(DATA_LASER_TICK) + partialTick;
		return Mth.wrapDegrees(baseYaw - this.sweepProgressAtTick(tick) * 360.0F * SWEEP_ROTATION_COUNT);
	}

	public float getLaserPitch(float partialTick) {
		return this.level().isClientSide && this.clientTracking
				? Mth.lerp(partialTick, this.clientPitchOld, this.clientPitch)
				: this.entityData.get(DATA_LASER_PITCH);
	}

	/** Body tilt around the X axis, in radians, negated. */
	public float getBodyTiltRadians(float partialTick) {
		float pitch = this.level().isClientSide && this.clientTracking
				? Mth.lerp(partialTick, this.clientBodyPitchOld, this.clientBodyPitch)
				: this.entityData.get(DATA_BODY_PITCH);
		return -pitch * Mth.DEG_TO_RAD;
	}

	public float getLaserPower(float partialTick) {
		float tick = this.entityData.get(DATA_LASER_TICK) + partialTick;
		int fireTick = LASER_SWEEP.equals(this.getActiveAction()) ? SWEEP_FIRE_TICK : LASER_FIRE_TICK;
		int endTick = fireTick + LASER_FIRE_DURATION;
		return this.isLaserFiring()
				? Math.min(Mth.clamp((tick - fireTick + 1.0F) / 3.0F, 0.0F, 1.0F),
				Mth.clamp((endTick - tick) / 5.0F, 0.0F, 1.0F))
				: 0.0F;
	}

	public WeaponMount.Aim getLaserAim(float partialTick) {
		return this.getLaserAim(partialTick, this.getLaserYaw(partialTick));
	}

	private WeaponMount.Aim getLaserAim(float partialTick, float beamYaw) {
		WeaponPose pose = WeaponPose.forModel("prism_sentinel");
		double seconds = (this.entityData.get(DATA_LASER_TICK) + partialTick) / 20.0;
		String animation = LASER_SWEEP.equals(this.getActiveAction()) ? SWEEP_ANIMATION : FIRE_ANIMATION;
		// The lens parent transform uses the model yaw, not the beam yaw, together with position,
		// scale, animation time in seconds (ticks / 20) and body tilt; the beam yaw enters only
		// through the aim point 24 blocks out from the lens yaw pivot.
		Matrix4d parent = pose.parentTransform(WeaponMount.PRISM_LENS,
				WeaponMount.modelToWorld(this.getPosition(partialTick),
						this.getLaserModelYaw(partialTick), this.getModelScale()),
				animation, seconds, this.getBodyTiltRadians(partialTick));
		Vec3 pivot = WeaponMount.transform(parent, WeaponMount.PRISM_LENS.yawPivot());
		Vec3 direction = Vec3.directionFromRotation(this.getLaserPitch(partialTick), beamYaw);
		return WeaponMount.PRISM_LENS.aim(parent, pivot.add(direction.scale(LASER_RANGE)));
	}

	public LaserRay getLaserRay(float partialTick) {
		return this.traceLaser(partialTick, this.getLaserYaw(partialTick), this.getLaserPitch(partialTick));
	}

	public Vec3 getLaserMuzzle(float partialTick) {
		return this.getLaserMuzzle(partialTick, this.getLaserAim(partialTick));
	}

	private Vec3 getLaserMuzzle(float partialTick, WeaponMount.Aim aim) {
		WeaponPose pose = WeaponPose.forModel("prism_sentinel");
		String animation = LASER_SWEEP.equals(this.getActiveAction()) ? SWEEP_ANIMATION : FIRE_ANIMATION;
		double seconds = (this.entityData.get(DATA_LASER_TICK) + partialTick) / 20.0;
		// The muzzle is read from the pose at the same animation time as the aim, then placed
		// through the aim.
		return aim.muzzle(pose.muzzle(WeaponMount.PRISM_LENS, WeaponMount.PRISM_LENS.muzzle(),
				animation, seconds));
	}

	private LaserRay traceLaser(float partialTick, float yaw, float pitch) {
		WeaponMount.Aim aim = this.getLaserAim(partialTick, yaw);
		Vec3 origin = this.getLaserMuzzle(partialTick, aim);
		Vec3 direction = Vec3.directionFromRotation(pitch, yaw);
		// Clips against block colliders and ignores fluids; end is the block hit point, or the
		// full 24-block point on a miss.
		BlockHitResult blockHit = this.level().clip(new ClipContext(origin, origin.add(direction.scale(LASER_RANGE)),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		Vec3 end = blockHit.getLocation();
		List<BeamEntityHit> hits = new ArrayList<>();
		// Each entity is hit where the beam enters its hitbox, or at the origin if the beam starts inside it;
		// hits are then ordered by distance along the ray.
		for (LivingEntity candidate : this.level().getEntitiesOfClass(LivingEntity.class,
				new AABB(origin, end).inflate(0.12),
				entity -> entity != this && entity.isAlive() && this.canLaserHit(entity))) {
			AABB box = candidate.getBoundingBox().inflate(0.09);
			Vec3 hit = box.contains(origin) ? origin : box.clip(origin, end).orElse(null);
			if (hit != null) {
				hits.add(new BeamEntityHit(candidate, hit, origin.distanceToSqr(hit)));
			}
		}
		// Sorting by squared distance gives the same nearest-first order as true distance.
		hits.sort(Comparator.comparingDouble(BeamEntityHit::distanceSquared));
		return new LaserRay(origin, direction, end, hits.stream().map(BeamEntityHit::entity).toList(),
				hits.stream().map(BeamEntityHit::location).toList(), blockHit.getType() != HitResult.Type.MISS);
	}

	private boolean canLaserHit(LivingEntity entity) {
		if (this.supportOwner != null) {
			// A support prism's beam only hurts enemies it may attack, never players or allies.
			return this.canAttack(entity);
		}
		// A hostile beam spares creative and spectator players and its allies, and hits other
		// MechanicalMob entities only when playerSummonOwner is non-null for them.
		if (entity instanceof Player player && (player.isSpectator() || player.isCreative())) {
			return false;
		}
		return !this.isAlliedTo(entity) && (!(entity instanceof MechanicalMob)
				|| playerSummonOwner(entity) != null);
	}

	/**
	 * Pairs a victim with its entry point and the squared distance used to sort.
	 */
	private record BeamEntityHit(LivingEntity entity, Vec3 location, double distanceSquared) {}

	/**
	 * victims and hitPoints are parallel lists in nearest-first order; blockHit is true when the
	 * clip stopped on a block.
	 */
	public record LaserRay(Vec3 origin, Vec3 direction, Vec3 end, List<LivingEntity> victims, List<Vec3> hitPoints,
			boolean blockHit) {
		public boolean hit() {
			// True when the beam reached any entity or a block.
			return !this.hitPoints.isEmpty() || this.blockHit;
		}
	}
}
