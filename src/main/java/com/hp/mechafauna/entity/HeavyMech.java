/*
 * Runs a heavy mech mob that fights with seven tick-scheduled actions and shows matching client
 * effects. The server picks candidates in getAvailableActions, resets per-action state in
 * onActionStarted and advances the chosen action in onActionTick, which writes the current tick to
 * synced data so tickClientEffects can draw effects in step. skillHits is cleared at each action
 * start and keeps one hit per target for the rocket charge and the overload wave. When health
 * first drops under a configured ratio, tick arms the overload, and OVERLOAD becomes the only
 * candidate until its pulse clears the flag. The pulse then starts a timed buff that raises speed,
 * shortens cooldowns and adds barrage strike zones.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.MechafaunaConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Holds timing constants, muzzle tables passed to WeaponMount, synced values read by the client,
 * and per-action server state.
 */
public final class HeavyMech extends MechanicalMob {
	private static final String MACHINE_GUN = "machine_gun";
	private static final String MISSILE = "missile";
	private static final String STOMP = "stomp";
	private static final String BACKSTEP = "backstep";
	public static final String ORBITAL_BARRAGE = "orbital_barrage";
	public static final String ROCKET_CHARGE = "rocket_charge";
	public static final String OVERLOAD = "overload";

	// ---- 스킬 타이밍 (20 tick = 1s) ----
	// 로켓 돌진은 charge(0-12) 락온 후 돌진(16-27).
	public static final int CHARGE_LOCK_TICK = 12;
	/**
	 * Ticks 12 to 15 are a pause after the lock. The dash runs from tick 16 to tick 27 inclusive,
	 * which is 12 ticks.
	 */
	public static final int CHARGE_DASH_START = 16;
	public static final int CHARGE_DASH_END = 27;
	public static final double CHARGE_SPEED = 1.05;
	/**
	 * Equals the 12 dash ticks times CHARGE_SPEED: 12 × 1.05 = 12.6 blocks.
	 */
	public static final double CHARGE_LENGTH = 12.600000000000001;
	// 오버로드: 60틱 중 30틱에 펄스가 터지고, 파동은 그 뒤 14틱 동안 반경 9까지 퍼져 나간다.
	public static final int OVERLOAD_PULSE_TICK = 30;
	/**
	 * The wave grows on pulse ticks 1 to 14, which are action ticks 31 to 44 of the 60-tick
	 * overload.
	 */
	public static final int OVERLOAD_WAVE_TICKS = 14;
	public static final double OVERLOAD_WAVE_RADIUS = 9.0;

	// 궤도 포격에서 발사구마다 미사일이 솟아오르는 틱.
	private static final int[] BARRAGE_LAUNCH_TICKS = { 10, 13, 16, 19, 22, 25 };
	// 타격 지점을 표시하는 틱.
	private static final int BARRAGE_MARK_TICK = 14;
	/**
	 * Launch ticks of the missile action. The position of a matching tick picks the muzzle with
	 * the same index in MISSILE_MUZZLES.
	 */
	private static final int[] MISSILE_TICKS = { 8, 12, 16, 21, 25, 30 };
	// 후진 중 사격하는 틱.
	private static final int[] BACKSTEP_ATTACK_TICKS = { 4, 8, 12, 16, 20, 24 };
	// 후진 이동 구간 — 창마다 한 칸씩 물러난다.
	private static final int[][] BACKSTEP_MOVE_WINDOWS = { { 2, 7 }, { 11, 16 }, { 20, 25 } };

	/**
	 * Six barrels. fireMachineGunVolley fires one shot from each, spaced 60 degrees apart on a
	 * circle around the target.
	 */
	private static final Vec3[] MACHINE_GUN_MUZZLES = {
			WeaponMount.point(-19.7, 40.55, -22.0), WeaponMount.point(-22.3, 40.55, -22.0),
			WeaponMount.point(-18.4, 38.3, -22.0), WeaponMount.point(-23.6, 38.3, -22.0),
			WeaponMount.point(-19.7, 36.05, -22.0), WeaponMount.point(-22.3, 36.05, -22.0) };
	/**
	 * These six pods are indexed by MISSILE_TICKS, by BARRAGE_LAUNCH_TICKS, and at random by the
	 * backstep.
	 */
	private static final Vec3[] MISSILE_MUZZLES = {
			WeaponMount.point(23.55, 42.5, -10.8), WeaponMount.point(18.45, 42.5, -10.8),
			WeaponMount.point(23.55, 38.5, -10.8), WeaponMount.point(18.45, 38.5, -10.8),
			WeaponMount.point(23.55, 34.5, -10.8), WeaponMount.point(18.45, 34.5, -10.8) };

	/**
	 * Passed to the base createAttributes as the knockback-resistance value.
	 */
	private static final double KNOCKBACK_RESISTANCE = 0.85;
	/**
	 * Fixed id of the overload speed modifier. tick checks for it by id, so the modifier is never
	 * added twice.
	 */
	private static final ResourceLocation OVERLOAD_SPEED_ID = ResourceLocation.fromNamespaceAndPath("mechafauna", "heavy_mech_overload_speed");

	/**
	 * Current action tick, written on every server action tick so client effects and getters see
	 * the same phase.
	 */
	private static final EntityDataAccessor<Integer> DATA_SKILL_TICK = SynchedEntityData.defineId(HeavyMech.class, EntityDataSerializers.INT);
	/**
	 * Charge yaw and start position are set at action start and refreshed until CHARGE_LOCK_TICK,
	 * then frozen.
	 */
	private static final EntityDataAccessor<Float> DATA_CHARGE_YAW = SynchedEntityData.defineId(HeavyMech.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Vector3f> DATA_CHARGE_ORIGIN = SynchedEntityData.defineId(HeavyMech.class, EntityDataSerializers.VECTOR3);
	/**
	 * Remaining overload buff ticks. A value above zero means overloaded on both sides.
	 */
	private static final EntityDataAccessor<Integer> DATA_OVERLOAD_TICKS = SynchedEntityData.defineId(HeavyMech.class, EntityDataSerializers.INT);

	private static final Logger LOGGER = LogUtils.getLogger();
	// 한 스킬 동안 이미 맞은 대상을 기억해 중복 타격을 막는다.
	private final Set<Integer> skillHits = new HashSet<>();
	// 후진 이동을 창 안에서 보간한다.
	private int backstepMoveIndex;
	/**
	 * Eased fraction of the current backstep window already moved. Each tick moves only the
	 * difference, so each window adds up to one block.
	 */
	private double backstepMoveProgress;
	// 체력이 임계치 아래로 처음 내려오면 예약되고, 오버로드 펄스에서 해제된다.
	private boolean overloadPending;
	// 오버로드는 한 번만 발동한다.
	private boolean overloadSpent;
	/**
	 * Set when the dash hits a wall. Later dash ticks return early, so the end-of-dash impact
	 * cannot follow a wall impact.
	 */
	private boolean chargeStopped;

	/**
	 * On the server the config replaces base max health and attack damage. Health is then reset to
	 * the new maximum, so a new mech starts full.
	 */
	public HeavyMech(EntityType<? extends HeavyMech> type, Level level) {
		super(type, level);
		if (!level.isClientSide) {
			var maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
			if (maxHealth != null) {
				maxHealth.setBaseValue(MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_MAX_HEALTH));
				this.setHealth(this.getMaxHealth());
			}
			var attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
			if (attackDamage != null) attackDamage.setBaseValue(MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_ATTACK_DAMAGE));
		}
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Base attack damage 8 applies only until the server-side constructor sets the configured
		// value.
		return createAttributes(180.0, 0.23, 14.0, 40.0, KNOCKBACK_RESISTANCE).add(Attributes.ATTACK_DAMAGE, 8.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_SKILL_TICK, 0);
		builder.define(DATA_CHARGE_YAW, 0.0F);
		builder.define(DATA_CHARGE_ORIGIN, new Vector3f());
		builder.define(DATA_OVERLOAD_TICKS, 0);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("OverloadPending", overloadPending);
		tag.putBoolean("OverloadSpent", overloadSpent);
		tag.putInt("OverloadTicks", this.getOverloadTicks());
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		overloadPending = tag.getBoolean("OverloadPending");
		overloadSpent = tag.getBoolean("OverloadSpent");
		this.entityData.set(DATA_OVERLOAD_TICKS, tag.getInt("OverloadTicks"));
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide) {
			this.tickClientEffects();
			return;
		}
		if (!this.isAlive()) return;

		// Arms only once, while neither pending nor spent. For example, with max health 180 and a
		// ratio of 0.5, it arms at 90 health or less.
		if (!overloadSpent && !overloadPending
				&& MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_OVERLOAD)
				&& this.getHealth() <= this.getMaxHealth() * MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_OVERLOAD_HEALTH_RATIO)) {
			overloadPending = true;
			LOGGER.debug("Heavy mech overload armed entity={} health={} maxHealth={}", this.getId(), this.getHealth(), this.getMaxHealth());
		}

		// While the counter is above zero it counts down by one per tick. ADD_MULTIPLIED_BASE adds
		// 30% of base speed, so a base of 0.2 becomes 0.26.
		int overloadTicks = this.getOverloadTicks();
		AttributeInstance movement = this.getAttribute(Attributes.MOVEMENT_SPEED);
		if (overloadTicks > 0) {
			this.entityData.set(DATA_OVERLOAD_TICKS, overloadTicks - 1);
			if (movement != null && !movement.hasModifier(OVERLOAD_SPEED_ID)) {
				movement.addTransientModifier(new AttributeModifier(OVERLOAD_SPEED_ID, 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
			}
			if (this.tickCount % 4 == 0 && this.level() instanceof ServerLevel serverLevel) {
				serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 2.2, this.getZ(), 3, 0.8, 0.9, 0.8, 0.12);
			}
			// At 1 this tick sets the counter to 0. The next tick takes the else branch and
			// removes the modifier.
			if (overloadTicks == 1) {
				LOGGER.debug("Heavy mech overload expired entity={}", this.getId());
			}
		} else if (movement != null && movement.hasModifier(OVERLOAD_SPEED_ID)) {
			movement.removeModifier(OVERLOAD_SPEED_ID);
		}
	}

	/**
	 * Uses only the synced action and skill tick, so it follows the server's action phase.
	 */
	private void tickClientEffects() {
		String action = this.getActiveAction();
		int tick = this.getSkillTick();
		if (ROCKET_CHARGE.equals(action)) {
			// 등 뒤 추력기 불꽃 — 락온 중에는 약하게, 돌진 구간에서는 강하게 뿜는다.
			Vec3 aft = Vec3.directionFromRotation(0.0F, this.yBodyRot).multiply(-1.0, 0.0, -1.0);
			// Horizontal vector at right angles to aft, used to split the exhaust into left and
			// right jets.
			Vec3 side = new Vec3(-aft.z, 0.0, aft.x);
			boolean dash = tick >= CHARGE_DASH_START && tick <= CHARGE_DASH_END;
			// Draws 6 particles per tick during the dash, 2 before it, and none after tick 27.
			int count = dash ? 6 : tick < CHARGE_DASH_START ? 2 : 0;
			for (int i = 0; i < count; i++) {
				// Even and odd indices put the jets 0.7 blocks to each side.
				double offset = (i % 2 == 0 ? 1.0 : -1.0) * 0.7;
				Vec3 base = this.position().add(0.0, 2.5, 0.0).add(aft.scale(0.9)).add(side.scale(offset));
				Vec3 velocity = aft.scale(dash ? 0.45 : 0.15)
						.add((this.random.nextDouble() - 0.5) * 0.08, -0.02, (this.random.nextDouble() - 0.5) * 0.08);
				this.level().addParticle(ParticleTypes.FLAME, true, base.x, base.y, base.z, velocity.x, velocity.y, velocity.z);
				this.level().addParticle(dash ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE, true, base.x, base.y, base.z, velocity.x * 0.5, 0.02, velocity.z * 0.5);
			}
			if (dash) {
				this.level().addParticle(ParticleTypes.CLOUD, this.getX() + (this.random.nextDouble() - 0.5) * 1.6, this.getY() + 0.1,
						this.getZ() + (this.random.nextDouble() - 0.5) * 1.6, 0.0, 0.03, 0.0);
			}
		} else if (OVERLOAD.equals(action) && tick < OVERLOAD_PULSE_TICK) {
			// 펄스 전 30틱 동안 주변의 불꽃이 몸체로 빨려 들어간다.
			double angle = this.random.nextDouble() * Math.PI * 2.0;
			// Sparks start on a ring 3.5 to 5.5 blocks out. Each moves each tick by 12% of its
			// distance to a point 2 blocks above the mech's feet.
			double distance = 3.5 + this.random.nextDouble() * 2.0;
			Vec3 from = this.position().add(Math.cos(angle) * distance, 0.6 + this.random.nextDouble() * 3.0, Math.sin(angle) * distance);
			Vec3 toward = this.position().add(0.0, 2.0, 0.0).subtract(from).scale(0.12);
			this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, true, from.x, from.y, from.z, toward.x, toward.y, toward.z);
			this.level().addParticle(ParticleTypes.END_ROD, true, from.x, from.y, from.z, toward.x, toward.y, toward.z);
		}
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// 오버로드 충전 중(펄스 전)에는 받는 피해가 절반이 된다.
		if (OVERLOAD.equals(this.getActiveAction()) && this.getSkillTick() < OVERLOAD_PULSE_TICK) amount *= 0.5F;
		return super.hurt(source, amount);
	}

	/** 클라이언트 연출용으로 동기화되는 현재 액션 틱. */
	public int getSkillTick() {
		return this.entityData.get(DATA_SKILL_TICK);
	}

	/** 락온하는 순간 고정되는 돌진 방위 — 락온 뒤 돌아선 몸통을 따라가지 않는다. */
	public float getChargeYaw() {
		return this.entityData.get(DATA_CHARGE_YAW);
	}

	/** 락온 시점의 돌진 시작 위치. */
	public Vec3 getChargeOrigin() {
		// Converts the float vector from synced data back into a double Vec3.
		Vector3f origin = this.entityData.get(DATA_CHARGE_ORIGIN);
		return new Vec3(origin.x, origin.y, origin.z);
	}

	/**
	 * 궤도 포격 중 미사일 포드가 겨누는 지점 — 몸통 앞 6칸, 위로 40칸. 다른 액션에서는 null.
	 */
	public Vec3 getMissileAimOverride(float partialTick) {
		// While the barrage runs, pods aim at a point high above the mech and not at the target.
		if (!ORBITAL_BARRAGE.equals(this.getActiveAction())) return null;
		// Interpolates body yaw for the render partial tick. The server passes 1.0, which gives
		// the current yaw.
		Vec3 look = Vec3.directionFromRotation(0.0F, Mth.rotLerp(partialTick, this.yBodyRotO, this.yBodyRot));
		return this.getPosition(partialTick).add(look.scale(6.0)).add(0.0, 40.0, 0.0);
	}

	/**
	 * Zero when no buff is running. It counts down in tick.
	 */
	public int getOverloadTicks() {
		return this.entityData.get(DATA_OVERLOAD_TICKS);
	}

	public boolean isOverloaded() {
		return this.getOverloadTicks() > 0;
	}

	/**
	 * 오버로드 파동의 반지름 — 점점 느려지며 OVERLOAD_WAVE_TICKS 동안 OVERLOAD_WAVE_RADIUS까지 퍼진다.
	 */
	public static double overloadWaveRadius(float ticksIntoWave) {
		// Quadratic ease-out. At 7 ticks t = 0.5, so the radius is 9 × (1 − 0.25) = 6.75. At 14
		// ticks or more it is 9.
		float t = Mth.clamp(ticksIntoWave / OVERLOAD_WAVE_TICKS, 0.0F, 1.0F);
		return OVERLOAD_WAVE_RADIUS * (1.0 - (1.0 - t) * (1.0 - t));
	}

	private float skillDamage(ModConfigSpec.DoubleValue multiplier) {
		// Attack damage times the config multiplier. For example, 8 × 1.5 gives 12.
		return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * MechafaunaConfig.get(multiplier));
	}

	/** 자신, 죽은 대상, 다른 메카가 무시하는 대상, 아군은 스킬에 맞지 않는다. */
	private boolean canSkillHit(LivingEntity target) {
		// Shared filter for charge, impact and wave hits.
		return target != this && target.isAlive() && !AnimatedHostileMob.isIgnoredByOtherMechs(target) && !this.isAlliedTo(target);
	}

	@Override
	protected String getMovementAnimation() {
		return "animation.heavy_mech.walk";
	}

	@Override
	protected float getCombatTurnSpeed() {
		// 락온 틱부터는 돌진 방향이 고정되므로 몸을 돌리지 않는다.
		if (ROCKET_CHARGE.equals(this.getActiveAction()) && this.getSkillTick() >= CHARGE_LOCK_TICK) return 0.0F;
		// 오버로드 중에는 천천히 돌아선다.
		return OVERLOAD.equals(this.getActiveAction()) ? 4.0F : 12.0F;
	}

	@Override
	protected boolean shouldContinueAction(String action, int tick, LivingEntity target) {
		if (!target.isAlive()) return false;
		double distanceSq = this.distanceToSqr(target);
		return switch (action) {
			case MACHINE_GUN -> this.hasLineOfSight(target) && distanceSq <= 18.0 * 18.0;
			case MISSILE -> this.hasLineOfSight(target);
			case STOMP -> distanceSq <= 4.5 * 4.5;
			case BACKSTEP, ORBITAL_BARRAGE, ROCKET_CHARGE, OVERLOAD -> true;
			default -> false;
		};
	}

	@Override
	protected Map<String, String> getActionAnimations() {
		return Map.of(
				MACHINE_GUN, "animation.heavy_mech.machine_gun_fire",
				MISSILE, "animation.heavy_mech.missile_fire",
				STOMP, "animation.heavy_mech.stomp",
				BACKSTEP, "animation.heavy_mech.backstep",
				ORBITAL_BARRAGE, "animation.heavy_mech.orbital_barrage",
				ROCKET_CHARGE, "animation.heavy_mech.rocket_charge",
				OVERLOAD, "animation.heavy_mech.overload");
	}

	@Override
	public List<String> getAvailableActions(LivingEntity target, double distanceSq) {
		if (overloadPending) return List.of(OVERLOAD);
		List<String> actions = new ArrayList<>();
		if (MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_ROCKET_CHARGE)
				&& distanceSq >= 25.0 && distanceSq <= 15.0 * 15.0 && Math.abs(target.getY() - this.getY()) < 2.5) {
			actions.add(ROCKET_CHARGE);
		}
		if (MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_ORBITAL_BARRAGE)
				&& distanceSq >= 7.0 * 7.0 && distanceSq <= 32.0 * 32.0) {
			actions.add(ORBITAL_BARRAGE);
		}
		actions.addAll(this.getBasicActions(distanceSq));
		return actions;
	}

	private List<String> getBasicActions(double distanceSq) {
		// 12.96 is 3.6 squared. At distance 3 the options are backstep or stomp, at 10 only the
		// machine gun, and past 15 only missiles.
		if (distanceSq <= 12.96) return List.of(BACKSTEP, STOMP);
		if (distanceSq <= 4.5 * 4.5) return List.of(STOMP, MACHINE_GUN);
		if (distanceSq <= 15.0 * 15.0) return List.of(MACHINE_GUN);
		return List.of(MISSILE);
	}

	@Override
	public int getActionDuration(String action) {
		// Unknown actions get 1 tick.
		return switch (action) {
			case MACHINE_GUN -> 32;
			case MISSILE -> 54;
			case BACKSTEP -> 28;
			case STOMP -> 52;
			case ORBITAL_BARRAGE -> 60;
			case ROCKET_CHARGE -> 44;
			case OVERLOAD -> 60;
			default -> 1;
		};
	}

	@Override
	public int getActionCooldown(String action) {
		// OVERLOAD falls to the default of 20.
		int base = switch (action) {
			case MACHINE_GUN -> 46;
			case MISSILE -> 100;
			case BACKSTEP -> 110;
			case STOMP -> 76;
			case ORBITAL_BARRAGE -> MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_ORBITAL_BARRAGE_COOLDOWN);
			case ROCKET_CHARGE -> MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_ROCKET_CHARGE_COOLDOWN);
			default -> 20;
		};
		// 오버로드 중에는 재사용 대기시간이 60%로 줄어든다(최소 10틱).
		return this.isOverloaded() ? Math.max(10, Math.round(base * 0.6F)) : base;
	}

	@Override
	public double getCombatHoldDistance() {
		// Range the mech keeps from its target in combat.
		return 13.0;
	}

	/** 로켓 돌진 중에는 물러나지 않는다. */
	@Override
	public double getCombatRetreatDistance() {
		return ROCKET_CHARGE.equals(this.getActiveAction()) ? 0.0 : 8.0;
	}

	@Override
	public double getChaseSpeed() {
		// Speed used when chasing a target.
		return 0.9;
	}

	@Override
	protected void onActionStarted(String action, LivingEntity target) {
		this.entityData.set(DATA_SKILL_TICK, 0);
		this.skillHits.clear();
		if (ORBITAL_BARRAGE.equals(action)) {
			this.level().playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.6F, 1.6F);
		} else if (ROCKET_CHARGE.equals(action)) {
			this.chargeStopped = false;
			this.entityData.set(DATA_CHARGE_YAW, this.yBodyRot);
			this.entityData.set(DATA_CHARGE_ORIGIN, this.position().toVector3f());
			this.level().playSound(null, this.blockPosition(), SoundEvents.PISTON_EXTEND, SoundSource.HOSTILE, 1.6F, 0.5F);
		} else if (OVERLOAD.equals(action)) {
			this.level().playSound(null, this.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 2.5F, 0.5F);
			this.level().playSound(null, this.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 3.0F, 0.6F);
		} else if (BACKSTEP.equals(action)) {
			this.backstepMoveIndex = 0;
			this.backstepMoveProgress = 0.0;
		} else if (MACHINE_GUN.equals(action)) {
			this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.5F, 0.7F);
		} else if (MISSILE.equals(action)) {
			this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.HOSTILE, 1.5F, 0.55F);
		}
	}

	@Override
	protected void onActionTick(String action, int tick, LivingEntity target) {
		// The tick is synced before any branch runs. The machine gun fires on even ticks 4 to 22,
		// 10 volleys, and the stomp lands once at tick 21.
		this.entityData.set(DATA_SKILL_TICK, tick);
		if (ORBITAL_BARRAGE.equals(action)) {
			this.tickOrbitalBarrage(tick, target);
		} else if (ROCKET_CHARGE.equals(action)) {
			this.tickRocketCharge(tick);
		} else if (OVERLOAD.equals(action)) {
			this.tickOverload(tick);
		} else if (MACHINE_GUN.equals(action) && tick >= 4 && tick <= 22 && tick % 2 == 0) {
			this.fireMachineGunVolley(target);
		} else if (MISSILE.equals(action) && this.isMissileLaunchTick(tick)) {
			this.launchPodMissileAtTick(target, tick);
		} else if (STOMP.equals(action) && tick == 21) {
			this.damageNearby(3.8, 9.0F, 0.85);
			this.level().playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.8F, 0.65F);
			if (this.level() instanceof ServerLevel serverLevel) {
				serverLevel.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.1, this.getZ(), 20, 1.5, 0.12, 1.5, 0.04);
				serverLevel.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 0.15, this.getZ(), 12, 1.1, 0.12, 1.1, 0.08);
			}
		} else if (BACKSTEP.equals(action)) {
			this.tickBackstep(tick, target);
		}
	}

	/** 발사구마다 미사일을 하늘로 쏘아 올리고, 표시 틱에 대상 주변으로 타격 지점을 깐다. */
	private void tickOrbitalBarrage(int tick, LivingEntity target) {
		// Each of the six launch ticks matches one pod index: tick 10 is pod 0, and so on up to
		// tick 25 for pod 5.
		for (int i = 0; i < BARRAGE_LAUNCH_TICKS.length; i++) {
			if (BARRAGE_LAUNCH_TICKS[i] == tick) {
				// 애니메이션 포즈로 실제 발사구 위치를 구해 연출을 그 자리에서 낸다.
				String motion = this.getActionAnimations().get(ORBITAL_BARRAGE);
				// Animation time in seconds, for example tick 16 gives 0.8 s.
				double seconds = tick / 20.0;
				WeaponPose pose = WeaponPose.forModel("heavy_mech");
				// Builds the pod's world transform from position, body yaw, model scale and the
				// sampled pose, aimed at the override point, then places the muzzle at this pod's
				// offset.
				var rig = WeaponMount.MECH_MISSILES.aim(pose.parentTransform(WeaponMount.MECH_MISSILES,
					WeaponMount.modelToWorld(this.position(), this.yBodyRot, this.getModelScale()), motion, seconds), getMissileAimOverride(1.0F));
				Vec3 muzzle = rig.muzzle(pose.muzzle(WeaponMount.MECH_MISSILES, MISSILE_MUZZLES[i], motion, seconds));
				if (this.level() instanceof ServerLevel serverLevel) {
					// 섬광과 수직으로 솟는 불꽃 기둥.
					serverLevel.sendParticles(ParticleTypes.FLASH, muzzle.x, muzzle.y, muzzle.z, 1, 0.0, 0.0, 0.0, 0.0);
					for (int s = 0; s < 8; s++) {
						// With a count of 0, sendParticles uses the offsets as a direction and the
						// last argument as speed. Higher sparks fly faster, from 0.9 to 1.25.
						serverLevel.sendParticles(ParticleTypes.FIREWORK, muzzle.x, muzzle.y + s * 0.5, muzzle.z, 0,
							(this.random.nextDouble() - 0.5) * 0.1, 1.0, (this.random.nextDouble() - 0.5) * 0.1, 0.9 + s * 0.05);
					}
					serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 4, 0.15, 0.1, 0.15, 0.02);
				}
				this.level().playSound(null, muzzle.x, muzzle.y, muzzle.z, SoundEvents.FIREWORK_ROCKET_LAUNCH,
					SoundSource.HOSTILE, 1.6F, 0.6F + i * 0.05F);
			}
		}
		// Marking happens once at tick 14, after the launches at ticks 10 and 13.
		if (tick != BARRAGE_MARK_TICK) return;
		// One centre zone plus a ring of 4, or a ring of 6 while overloaded.
		int slots = this.isOverloaded() ? 7 : 5;
		float damage = this.skillDamage(MechafaunaConfig.HEAVY_MECH_ORBITAL_BARRAGE_MULTIPLIER);
		// Leads the target by 12 ticks of horizontal motion. For example, a velocity of 0.2 along
		// x shifts the centre 2.4 blocks.
		Vec3 center = target.position().add(target.getDeltaMovement().multiply(12.0, 0.0, 12.0));
		for (int i = 0; i < slots; i++) {
			Vec3 pos = center;
			if (i > 0) {
				// Ring zones are spaced evenly, with up to 0.6 rad of jitter. With 5 slots the
				// base angles are 0°, 90°, 180° and 270°, at radii from 2.8 to 5.4.
				double angle = (i - 1) * Math.PI * 2.0 / (slots - 1) + this.random.nextDouble() * 0.6;
				double radius = 2.8 + this.random.nextDouble() * 2.6;
				pos = center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
			}
			// 첫 지점은 예측 위치 중앙, 나머지는 그 둘레에 순차적으로 떨어진다.
			MechStrikeZone.spawn(this, pos, 0, 30 + i * 5, 2.6F, damage, 0.55);
		}
		this.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.NOTE_BLOCK_BIT.value(),
			SoundSource.HOSTILE, 2.0F, 0.5F);
		LOGGER.debug("Heavy mech orbital barrage marked entity={} target={} strikes={} damage={}", this.getId(), target.getId(), slots, damage);
	}

	private void tickRocketCharge(int tick) {
		// Before the lock, yaw and origin keep following the body. From the lock on, the synced
		// values stay fixed.
		if (tick < CHARGE_LOCK_TICK) {
			// 락온 전까지는 돌진 방위와 시작 위치를 계속 갱신한다.
			this.entityData.set(DATA_CHARGE_YAW, this.yBodyRot);
			this.entityData.set(DATA_CHARGE_ORIGIN, this.position().toVector3f());
			return;
		}
		if (tick == CHARGE_LOCK_TICK) {
			// 락온 순간의 점화음.
			this.level().playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.8F, 0.5F);
		}
		// Ticks 12 to 15 and after tick 27 do no moving, as does any tick after a wall stop.
		if (tick < CHARGE_DASH_START || tick > CHARGE_DASH_END || this.chargeStopped) return;
		if (tick == CHARGE_DASH_START) {
			this.level().playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2F, 1.4F);
			this.level().playSound(null, this.blockPosition(), SoundEvents.ELYTRA_FLYING, SoundSource.HOSTILE, 1.2F, 0.7F);
		}
		// Flattened, normalized direction from the locked yaw. Each tick moves 1.05 blocks along
		// it.
		Vec3 forward = Vec3.directionFromRotation(0.0F, this.getChargeYaw()).multiply(1.0, 0.0, 1.0).normalize();
		this.move(MoverType.SELF, forward.scale(CHARGE_SPEED));

		float damage = this.skillDamage(MechafaunaConfig.HEAVY_MECH_ROCKET_CHARGE_MULTIPLIER);
		// The box is inflated around the mech. skillHits lets each victim be rammed once per
		// charge, and negating forward makes the knockback push along the charge.
		for (LivingEntity hit : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.8, 0.2, 0.8), this::canSkillHit)) {
			if (!this.skillHits.add(hit.getId())) continue;
			if (hit.hurt(this.damageSources().mobAttack(this), damage)) {
				hit.knockback(1.1, -forward.x, -forward.z);
				LOGGER.debug("Heavy mech rocket charge hit entity={} victim={} damage={}", this.getId(), hit.getId(), damage);
			}
		}
		// A collision on the first dash tick is ignored. For example, with damage 16 a wall stop
		// deals 9.6 and reaching tick 27 deals 6.4.
		if (this.horizontalCollision && tick > CHARGE_DASH_START) {
			this.chargeStopped = true;
			this.chargeImpact(damage * 0.6F);
		} else if (tick == CHARGE_DASH_END) {
			this.chargeImpact(damage * 0.4F);
		}
	}

	/** 돌진이 멈춘 자리에서 반경 3.2 안의 대상에게 충격 피해를 준다. */
	private void chargeImpact(float damage) {
		// Filters the box down to a horizontal circle. skillHits is not checked here, so targets
		// already rammed can also take the impact.
		double radius = 3.2;
		for (LivingEntity hit : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius, 1.0, radius), this::canSkillHit)) {
			double dx = hit.getX() - this.getX();
			double dz = hit.getZ() - this.getZ();
			if (dx * dx + dz * dz > radius * radius) continue;
			if (hit.hurt(this.damageSources().mobAttack(this), damage)) {
				// Negated offsets push victims away from the mech.
				hit.knockback(0.7, -dx, -dz);
			}
		}
		this.level().playSound(null, this.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.4F, 0.5F);
		this.level().playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4F, 0.7F);
		if (this.level() instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1.0, this.getZ(), 2, 0.6, 0.4, 0.6, 0.0);
			serverLevel.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.1, this.getZ(), 24, 1.8, 0.1, 1.8, 0.08);
			serverLevel.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 0.5, this.getZ(), 16, 1.4, 0.3, 1.4, 0.2);
		}
		LOGGER.debug("Heavy mech rocket charge impact entity={} stopped={} damage={}", this.getId(), this.chargeStopped, damage);
	}

	private void tickOverload(int tick) {
		// Clearing pending and setting spent at the pulse ends the forced choice and stops tick
		// from arming the overload again. The buff length comes from config.
		if (tick == OVERLOAD_PULSE_TICK) {
			this.overloadPending = false;
			this.overloadSpent = true;
			this.entityData.set(DATA_OVERLOAD_TICKS, MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_OVERLOAD_DURATION));
			this.level().playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.0F, 0.7F);
			this.level().playSound(null, this.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 1.2F, 1.6F);
			if (this.level() instanceof ServerLevel serverLevel) {
				serverLevel.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2.0, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
				serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 2.0, this.getZ(), 60, 1.2, 1.2, 1.2, 0.8);
			}
			LOGGER.debug("Heavy mech overload pulse entity={} durationTicks={}", this.getId(), this.getOverloadTicks());
		}
		// 파동은 틱마다 직전 반경과 현재 반경 사이의 고리만 친다.
		int pulseTick = tick - OVERLOAD_PULSE_TICK;
		// Only pulse ticks 1 to 14 hurt.
		if (pulseTick < 1 || pulseTick > OVERLOAD_WAVE_TICKS) return;
		// Overlaps ring bands by 0.6 on each side. At pulse tick 7 the band runs from about 5.46
		// to 7.35. skillHits stops repeat hits where bands overlap.
		double innerRadius = overloadWaveRadius(pulseTick - 1) - 0.6;
		double radius = overloadWaveRadius(pulseTick) + 0.6;
		float damage = this.skillDamage(MechafaunaConfig.HEAVY_MECH_OVERLOAD_PULSE_MULTIPLIER);
		// Box centred on the mech's feet, reaching 3 blocks up and down.
		for (LivingEntity hit : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(this.position(), this.position()).inflate(radius, 3.0, radius), this::canSkillHit)) {
			double dx = hit.getX() - this.getX();
			double dz = hit.getZ() - this.getZ();
			double distance = Math.sqrt(dx * dx + dz * dz);
			if (distance < innerRadius || distance > radius) continue;
			if (!this.skillHits.add(hit.getId())) continue;
			if (hit.hurt(this.damageSources().mobAttack(this), damage)) {
				hit.knockback(0.9, -dx, -dz);
				// Slowness amplifier 1 (level II) for 60 ticks.
				hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
				LOGGER.debug("Heavy mech overload wave hit entity={} victim={} damage={} distance={}", this.getId(), hit.getId(), damage, distance);
			}
		}
	}

	private boolean isMissileLaunchTick(int tick) {
		for (int launchTick : MISSILE_TICKS) {
			if (tick == launchTick) return true;
		}
		return false;
	}

	/**
	 * If tick is not listed, index ends at 6 and the guard skips the launch.
	 */
	private void launchPodMissileAtTick(LivingEntity target, int tick) {
		int index = 0;
		while (index < MISSILE_TICKS.length && MISSILE_TICKS[index] != tick) index++;
		if (index < MISSILE_MUZZLES.length) this.launchPodMissileFromIndex(target, index);
	}

	private void launchPodMissileFromIndex(LivingEntity target, int index) {
		this.launchProjectile(target, WeaponMount.MECH_MISSILES, MISSILE_MUZZLES[index], true, false, 1.65, 0.0F);
		this.level().playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8F, 0.8F + this.random.nextFloat() * 0.2F);
	}

	private void fireMachineGunVolley(LivingEntity target) {
		// Builds a frame facing the target so the six shots land on a circle 0.8 to 2.2 blocks
		// around the target's centre.
		Vec3 center = target.getBoundingBox().getCenter();
		double patternRotation = this.random.nextDouble() * Math.PI * 2.0;
		double patternRadius = 0.8 + this.random.nextDouble() * 1.4;
		Vec3 forward = center.subtract(this.getBoundingBox().getCenter()).normalize();
		// A zero vector still has zero length after normalize, so when the centres coincide the
		// look direction is used.
		if (forward.lengthSqr() < 1.0E-6) forward = this.getLookAngle().normalize();
		// Swaps the up hint when aim is nearly vertical so the cross product does not vanish.
		Vec3 up = Math.abs(forward.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
		Vec3 right = forward.cross(up).normalize();
		up = right.cross(forward).normalize();
		for (int i = 0; i < MACHINE_GUN_MUZZLES.length; i++) {
			Vec3 muzzle = MACHINE_GUN_MUZZLES[i];
			double angle = patternRotation + i * (Math.PI * 2.0 / MACHINE_GUN_MUZZLES.length);
			Vec3 targetOffset = center.add(right.scale(Math.cos(angle) * patternRadius))
					.add(up.scale(Math.sin(angle) * patternRadius));
			// 여섯 발을 대상 중심 둘레의 원 위로 흩뿌린다.
			this.launchCyanLaser(target, WeaponMount.MECH_GUN, muzzle, targetOffset, 0.72, 1.1F);
		}
	}

	/** 이동 창 안에서 부드럽게 물러나고, 사격 틱마다 기관총 또는 미사일을 쏜다. */
	private void tickBackstep(int tick, LivingEntity target) {
		// Windows are used in order. A window that finishes this tick advances the index, and the
		// loop checks the next window in the same tick.
		while (this.backstepMoveIndex < BACKSTEP_MOVE_WINDOWS.length) {
			int[] window = BACKSTEP_MOVE_WINDOWS[this.backstepMoveIndex];
			if (tick < window[0]) break;
			// Smoothstep of progress through the window. In window {2,7}, tick 4 gives 3/6 = 0.5,
			// eased 0.5, so the mech has moved half a block in total.
			double progress = Math.min(1.0, (double) (tick - window[0] + 1) / (window[1] - window[0] + 1));
			double eased = progress * progress * (3.0 - 2.0 * progress);
			double delta = eased - this.backstepMoveProgress;
			if (delta > 0.0) {
				// Uses the current look direction, so the retreat follows the mech's facing.
				Vec3 backward = this.getLookAngle().multiply(-1.0, 0.0, -1.0).normalize();
				this.move(MoverType.SELF, backward.scale(delta));
				this.backstepMoveProgress = eased;
			}
			if (progress >= 1.0) {
				this.backstepMoveIndex++;
				this.backstepMoveProgress = 0.0;
			} else {
				break;
			}
		}
		// On each attack tick there is a 1-in-4 chance of a missile from a random pod, otherwise a
		// machine-gun volley.
		if (this.isBackstepAttackTick(tick)) {
			if (this.random.nextInt(4) == 0) this.launchPodMissileFromIndex(target, this.random.nextInt(MISSILE_MUZZLES.length));
			else {
				this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.0F, 0.65F);
				this.fireMachineGunVolley(target);
			}
		}
	}

	private boolean isBackstepAttackTick(int tick) {
		for (int attackTick : BACKSTEP_ATTACK_TICKS) {
			if (tick == attackTick) return true;
		}
		return false;
	}
}
