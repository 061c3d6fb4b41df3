/*
 * A boss-style hostile mechanical tank with three timed attacks: a cannon shot, a charged railgun
 * beam and a cluster mortar. It also has a damage-reducing shield, raised at configured health
 * ratios, that bursts outward when it runs out, and it summons reinforcements. The server drives
 * everything from tick and the overridden action hooks onActionStarted and onActionTick. Action
 * progress, rail endpoints and shield timers are written to synced entity data so the client can
 * render aim, charge sparks and shield effects from the same values. getCannonAimOverride and
 * getCannonMuzzle run on both sides, so server shots and client particles start from the same
 * computed muzzle point. Spiders are summoned on a fixed interval up to a live cap, and two wolves
 * are summoned once at half health.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.MechafaunaConfig;
import com.hp.mechafauna.particle.ExplosionParticleOptions;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Matrix4d;
import org.joml.Vector3f;
import org.slf4j.Logger;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class MechanicalTank extends MechanicalMob {
    /**
     * Action keys shared by getAvailableActions, shouldContinueAction, the action hooks and
     * getActionAnimations; each key must appear in getActionAnimations for getCannonMuzzle to find
     * its animation.
     */
    private static final String FIRE = "fire";
    public static final String RAILGUN = "railgun";
    public static final String CLUSTER_MORTAR = "cluster_mortar";
    private static final String MOVE = "animation.mechanical_tank.move";
    private static final String TURRET_TURN = "animation.mechanical_tank.turret_turn";
    private static final String RAILGUN_ANIMATION = "animation.mechanical_tank.railgun";
    private static final String MORTAR_ANIMATION = "animation.mechanical_tank.cluster_mortar";
    /**
     * Railgun timeline in action ticks. Before RAIL_LOCK_TICK the rail end follows the target; at
     * it the aim freezes and a cue plays; at RAIL_FIRE_TICK the beam is traced. The 56-tick
     * duration leaves 56 - 42 = 14 ticks after firing, the same as RAIL_BEAM_TICKS.
     */
    public static final int RAIL_LOCK_TICK = 34;
    public static final int RAIL_FIRE_TICK = 42;
    public static final int RAIL_BEAM_TICKS = 14;
    /**
     * Beam length in blocks for the block clip, and the padding added to each victim's box when
     * testing the beam segment against it.
     */
    public static final double RAIL_RANGE = 32;
    public static final double RAIL_HIT_RADIUS = 0.7;
    /**
     * Mortar timeline in action ticks, used by getCannonAimOverride. The barrel rises over ticks 0
     * to 10, is fully raised when it fires at tick 12, and lowers from tick 26 to 39, just inside
     * the 40-tick duration.
     */
    public static final int MORTAR_FIRE_TICK = 12;
    private static final float MORTAR_RAISE_TICKS = 10.0F;
    private static final float MORTAR_LOWER_START_TICK = 26.0F;
    private static final float MORTAR_LOWER_END_TICK = 39.0F;
    public static final int SHIELD_INTRO_TICKS = 8;
    public static final int SHIELD_BURST_TICKS = 16;
    /**
     * SHIELD_RADIUS sizes the client's hemisphere of shield particles; SHIELD_BURST_RADIUS is the
     * horizontal reach of the burst damage.
     */
    public static final double SHIELD_RADIUS = 2.7;
    public static final double SHIELD_BURST_RADIUS = 5.5;
    /**
     * Default for createAttributes only; on the server the constructor replaces the base max
     * health with the configured value.
     */
    private static final double MAX_HEALTH = 105;
    private static final double KNOCKBACK_RESISTANCE = 0.55;
    private static final int SPIDER_SUMMON_INTERVAL_TICKS = 100;
    // Cap on live spiders summoned by one tank.
    private static final int MAX_SUMMONED_SPIDERS = 3;
    /**
     * Horizontal distance from the tank at which wolves and spiders are placed.
     */
    private static final double REINFORCEMENT_DISTANCE = 3.2;
    /**
     * Current action tick, mirrored every action tick so the client can time aim, charge sparks
     * and animation poses.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_TICK = SynchedEntityData
            .defineId(MechanicalTank.class, EntityDataSerializers.INT);
    /**
     * The rail start is written only when the beam fires. The rail end holds the target's centre
     * while charging, stays frozen after the lock, and is replaced by the beam's hit point on
     * firing.
     */
    private static final EntityDataAccessor<Vector3f> DATA_RAIL_START = SynchedEntityData
            .defineId(MechanicalTank.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> DATA_RAIL_END = SynchedEntityData
            .defineId(MechanicalTank.class, EntityDataSerializers.VECTOR3);
    /**
     * Remaining shield ticks, where any value above zero means shielded. The max is kept at least
     * 1 by its default and on load.
     */
    private static final EntityDataAccessor<Integer> DATA_SHIELD_TICKS = SynchedEntityData
            .defineId(MechanicalTank.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SHIELD_MAX_TICKS = SynchedEntityData
            .defineId(MechanicalTank.class, EntityDataSerializers.INT);
    /**
     * Server tickCount of the last shield-block cue and of the last burst. Only the change
     * matters: onSyncedDataUpdated turns each change into a client tick. The -100 defaults let the
     * first hit pass the 4-tick throttle in hurt.
     */
    private static final EntityDataAccessor<Integer> DATA_SHIELD_HIT_TICK = SynchedEntityData
            .defineId(MechanicalTank.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SHIELD_BURST_TICK = SynchedEntityData
            .defineId(MechanicalTank.class, EntityDataSerializers.INT);

    private static final Logger LOGGER = LogUtils.getLogger();
    public static final float MODEL_SCALE = 1.4422497f;
    /**
     * Ticks until the next spider summon attempt, counted down only on the server while alive.
     */
    private int spiderSummonCooldown;
    private boolean halfHealthReinforcementsSummoned;
    /**
     * 0 means no shield has been raised yet, 1 means the first threshold has been used, 2 means
     * both have; saved so a reload does not raise the same shield again.
     */
    private int shieldStage;
    /**
     * Client tickCount when the hit and burst changes arrived, compared against the client's own
     * tickCount rather than the server's.
     */
    private int clientShieldHitTick = -100;
    private int clientShieldBurstTick = -100;

    public MechanicalTank(EntityType<? extends MechanicalTank> type,
            Level level) {
        super(type, level);
        // nextInt(100) + 1 gives 1 to 100, so tanks spawned on the same tick make their first
        // summon attempt on different ticks.
        spiderSummonCooldown = random
                .nextInt(SPIDER_SUMMON_INTERVAL_TICKS) + 1;
        // Attribute bases come from the config only on the server. setHealth follows so a new tank
        // starts at its configured maximum rather than the builder default.
        if (!level.isClientSide) {
            AttributeInstance health = getAttribute(
                    Attributes.MAX_HEALTH);
            if (health != null) {
                health.setBaseValue(MechafaunaConfig.get(
                        MechafaunaConfig.MECHANICAL_TANK_MAX_HEALTH));
                setHealth(getMaxHealth());
            }
            AttributeInstance attack = getAttribute(
                    Attributes.ATTACK_DAMAGE);
            if (attack != null) {
                attack.setBaseValue(MechafaunaConfig.get(
                        MechafaunaConfig.MECHANICAL_TANK_ATTACK_DAMAGE));
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SKILL_TICK, 0);
        builder.define(DATA_RAIL_START, new Vector3f());
        builder.define(DATA_RAIL_END, new Vector3f());
        builder.define(DATA_SHIELD_TICKS, 0);
        // Defaults match the client fields and the load clamp: the max starts at 1, and the hit
        // and burst ticks start at -100.
        builder.define(DATA_SHIELD_MAX_TICKS, 1);
        builder.define(DATA_SHIELD_HIT_TICK, -100);
        builder.define(DATA_SHIELD_BURST_TICK, -100);
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws effects; all combat, shield and summon logic below runs on the
        // server.
        if (level().isClientSide) {
            tickClientEffects();
            return;
        }
        // One-time trigger at or below half health, for example at 52.5 of 105. The flag is saved
        // in NBT, so a reloaded tank does not summon again.
        if (isAlive() && !halfHealthReinforcementsSummoned
                && getHealth() <= getMaxHealth() * 0.5F) {
            halfHealthReinforcementsSummoned = true;
            double angle = random.nextDouble() * Math.PI * 2;
            // Two wolves are placed on opposite sides of the tank at a random angle, at
            // REINFORCEMENT_DISTANCE.
            summonMechanicalWolf(angle);
            summonMechanicalWolf(angle + Math.PI);
            LOGGER.debug(
                    "Mechanical tank half-health reinforcements summoned tank={} wolves={} target={}",
                    getId(),
                    2,
                    getTarget() == null ? -1
                            : getTarget().getId());
        }
        if (isAlive()) {
            tickShield();
        }
        // Pre-decrement: a cooldown of 1 reaches 0 on this check and proceeds to summon. Dead
        // tanks stop here.
        if (!isAlive() || --spiderSummonCooldown > 0) {
            return;
        }
        int activeSummonedSpiders = 0;
        // Counts live spiders tagged with this tank's UUID across all loaded entities, stopping
        // early once the cap is reached. A spider that was removed or is unloaded frees its slot.
        if (level() instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.getAllEntities()) {
                if (entity instanceof MechanicalSpider spider
                        && !spider.isRemoved()
                        && spider.isSummonedBy(getUUID())) {
                    activeSummonedSpiders++;
                    if (activeSummonedSpiders >= MAX_SUMMONED_SPIDERS) {
                        break;
                    }
                }
            }
        }
        if (activeSummonedSpiders < MAX_SUMMONED_SPIDERS) {
            summonMechanicalSpider();
        } else {
            LOGGER.debug(
                    "Mechanical tank spider summon skipped tank={} active={} cap={}",
                    getId(), activeSummonedSpiders,
                    MAX_SUMMONED_SPIDERS);
        }
        // Reset even when the summon was skipped at the cap, so the count is checked again only
        // after another full interval.
        spiderSummonCooldown = SPIDER_SUMMON_INTERVAL_TICKS;
    }

    private void tickShield() {
        // The shield is raised once per configured health threshold.
        if (MechafaunaConfig
                .get(MechafaunaConfig.MECHANICAL_TANK_SHIELD) && !isShielded()) {
            // Thresholds are checked only while unshielded. A threshold crossed during an active
            // shield raises the next shield on the first tick after it ends.
            double ratio = getHealth() / getMaxHealth();
            double first = MechafaunaConfig.get(
                    MechafaunaConfig.MECHANICAL_TANK_SHIELD_FIRST_RATIO);
            double second = MechafaunaConfig.get(
                    MechafaunaConfig.MECHANICAL_TANK_SHIELD_SECOND_RATIO);
            // A big hit can cross both ratios at once. The stage then jumps to 2 and a single
            // shield is raised. For example, with ratios 0.6 and 0.3, dropping from 0.7 to 0.25
            // uses up both thresholds. A second ratio of 0 or less disables the second shield.
            if (shieldStage == 0 && ratio <= first) {
                shieldStage =
                        (second > 0 && ratio <= second) ? 2 : 1;
                raiseShield();
            } else if (shieldStage == 1 && second > 0
                    && ratio <= second) {
                shieldStage = 2;
                raiseShield();
            }
        }
        // The countdown runs in the same call that raised the shield, so a duration of D keeps the
        // tank shielded through D - 1 later ticks. The burst fires on the tick the counter goes
        // from 1 to 0. A duration of 0 or less never shields and never bursts.
        int shieldTicks = entityData.get(DATA_SHIELD_TICKS);
        if (shieldTicks <= 0) {
            return;
        }
        entityData.set(DATA_SHIELD_TICKS, shieldTicks - 1);
        if (shieldTicks == 1) {
            burstShield();
        }
    }

    /**
     * Sets both the max and the remaining ticks so the client can show the fraction left. Sounds
     * use a null player, so every nearby client hears them.
     */
    private void raiseShield() {
        int duration = MechafaunaConfig.get(
                MechafaunaConfig.MECHANICAL_TANK_SHIELD_DURATION);
        entityData.set(DATA_SHIELD_MAX_TICKS, duration);
        entityData.set(DATA_SHIELD_TICKS, duration);
        level().playSound(null, blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE,
                2.0F, 0.8F);
        level().playSound(null, blockPosition(),
                SoundEvents.RESPAWN_ANCHOR_CHARGE,
                SoundSource.HOSTILE, 2.0F, 0.6F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    getX(), getY() + 1.2, getZ(), 40, 1.6, 1.0, 1.6,
                    0.3);
        }
        LOGGER.debug(
                "Mechanical tank shield raised tank={} stage={} durationTicks={} health={} maxHealth={}",
                getId(), shieldStage, duration,
                getHealth(), getMaxHealth());
    }

    private void burstShield() {
        // Writing the current tick is what signals the burst to clients through
        // onSyncedDataUpdated.
        entityData.set(DATA_SHIELD_BURST_TICK, tickCount);
        // Burst damage scales with the tank's current attack damage rather than a fixed value.
        float damage = skillDamage(
                MechafaunaConfig.MECHANICAL_TANK_SHIELD_BURST_MULTIPLIER);
        double radius = SHIELD_BURST_RADIUS;
        int hits = 0;
        // The box is inflated 5.5 horizontally and 1.5 vertically to find candidates. The distance
        // check below narrows them to a circle, so targets in the box's corners are skipped.
        for (LivingEntity target : level()
                .getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(radius, 1.5,
                                radius),
                        this::canSkillHit)) {
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            // Knockback and the hit count apply only when hurt reports damage was dealt. Passing
            // the negated offset pushes the target away from the tank.
            if (target.hurt(damageSources().mobAttack(this),
                    damage)) {
                target.knockback(1.0, -dx, -dz);
                hits++;
            }
        }
        level().playSound(null, blockPosition(),
                SoundEvents.GLASS_BREAK, SoundSource.HOSTILE,
                2.0F, 0.6F);
        level().playSound(null, blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.4F, 1.3F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    getX(), getY() + 1.2, getZ(), 50, 2.0, 1.0, 2.0,
                    0.6);
            serverLevel.sendParticles(ParticleTypes.END_ROD, getX(),
                    getY() + 1.2, getZ(), 24, 1.6, 0.8, 1.6, 0.25);
        }
        LOGGER.debug(
                "Mechanical tank shield burst tank={} damage={} hits={}",
                getId(), damage, hits);
    }

    private void tickClientEffects() {
        String action = getActiveAction();
        int skillTick = getSkillTick();
        // Railgun charge sparks spawn on a ring around the muzzle that shrinks from radius 1.4 at
        // tick 0 to about 0.42 at tick 41 (1.4 - 41/42). Each spark flies 18% of the way back
        // toward the muzzle per unit of velocity, so sparks converge as the charge builds.
        if (RAILGUN.equals(action) && skillTick < RAIL_FIRE_TICK) {
            Vec3 muzzle = getCannonMuzzle(1);
            // The muzzle is null when there is no aim override and no combat target, and then no
            // spark is drawn.
            if (muzzle != null) {
                double angle = random.nextDouble() * Math.PI * 2;
                double radius = 1.4 - skillTick / (double) RAIL_FIRE_TICK;
                Vec3 start = muzzle.add(Math.cos(angle) * radius,
                        (random.nextDouble() - 0.5) * radius,
                        Math.sin(angle) * radius);
                Vec3 toward = muzzle.subtract(start).scale(0.18);
                level().addParticle(
                        ParticleTypes.ELECTRIC_SPARK, true,
                        start.x, start.y, start.z,
                        toward.x, toward.y, toward.z);
            }
        }
        // Every third tick one particle appears on a hemisphere of SHIELD_RADIUS centred one block
        // above the feet. acos of a uniform value in [0, 1] makes cos(theta) uniform, which
        // spreads the points evenly over the upper hemisphere.
        if (isShielded() && tickCount % 3 == 0) {
            double theta = Math.acos(random.nextDouble());
            double phi = random.nextDouble() * Math.PI * 2;
            Vec3 center = position().add(
                    Math.cos(phi) * Math.sin(theta) * SHIELD_RADIUS,
                    1.0 + Math.cos(theta) * SHIELD_RADIUS,
                    Math.sin(phi) * Math.sin(theta) * SHIELD_RADIUS);
            level().addParticle(ParticleTypes.END_ROD, center.x,
                    center.y, center.z, 0, 0.01, 0);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The reduction is applied only on the server. With a reduction of 0.5, a hit of 10
        // becomes 5 before the parent class handles it.
        if (isShielded() && !level().isClientSide) {
            amount *= (float) (1.0 - MechafaunaConfig.get(
                    MechafaunaConfig.MECHANICAL_TANK_SHIELD_REDUCTION));
            // The block sound and hit mark are limited to one per 5 ticks, so rapid hits do not
            // spam the sound or restart the client hit effect every tick.
            if (tickCount - entityData.get(DATA_SHIELD_HIT_TICK) > 4) {
                entityData.set(DATA_SHIELD_HIT_TICK, tickCount);
                level().playSound(null, blockPosition(),
                        SoundEvents.SHIELD_BLOCK,
                        SoundSource.HOSTILE, 1.2F, 0.6F);
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Shield progress and summon state are saved so a reloaded tank resumes mid-shield without
        // raising a shield again or summoning wolves again. The hit and burst ticks are not saved.
        super.addAdditionalSaveData(tag);
        tag.putInt("SpiderSummonCooldown",
                spiderSummonCooldown);
        tag.putBoolean("HalfHealthReinforcementsSummoned",
                halfHealthReinforcementsSummoned);
        tag.putInt("ShieldStage", shieldStage);
        tag.putInt("ShieldTicks",
                entityData.get(DATA_SHIELD_TICKS));
        tag.putInt("ShieldMaxTicks",
                entityData.get(DATA_SHIELD_MAX_TICKS));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without the key, the random cooldown chosen in the constructor is kept.
        if (tag.contains("SpiderSummonCooldown")) {
            spiderSummonCooldown = tag.getInt(
                    "SpiderSummonCooldown");
        }
        halfHealthReinforcementsSummoned = tag
                .getBoolean("HalfHealthReinforcementsSummoned");
        shieldStage = tag.getInt("ShieldStage");
        entityData.set(DATA_SHIELD_TICKS,
                tag.getInt("ShieldTicks"));
        // The max is clamped to at least 1, matching the synced default.
        entityData.set(DATA_SHIELD_MAX_TICKS,
                Math.max(1, tag.getInt("ShieldMaxTicks")));
    }

    public int getSkillTick() {
        return entityData.get(DATA_SKILL_TICK);
    }

    /**
     * Converts the synced float vector back to a Vec3. The value is a target centre before firing
     * and the beam endpoint afterwards.
     */
    public Vec3 getRailStart() {
        Vector3f v = entityData.get(DATA_RAIL_START);
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 getRailEnd() {
        Vector3f v = entityData.get(DATA_RAIL_END);
        return new Vec3(v.x, v.y, v.z);
    }

    public boolean isShielded() {
        return entityData.get(DATA_SHIELD_TICKS) > 0;
    }

    public int getShieldTicks() {
        return entityData.get(DATA_SHIELD_TICKS);
    }

    public int getShieldMaxTicks() {
        return entityData.get(DATA_SHIELD_MAX_TICKS);
    }

    /**
     * Returns a client tickCount set in onSyncedDataUpdated. It has meaning only on the client and
     * stays -100 on the server.
     */
    public int getShieldHitTick() {
        return clientShieldHitTick;
    }

    public int getShieldBurstTick() {
        return clientShieldBurstTick;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Skipped on the server and during the entity's first sync (tickCount 0), so values
        // arriving with the spawn packet do not look like a fresh hit or burst.
        if (!level().isClientSide || tickCount <= 0) {
            return;
        }
        if (DATA_SHIELD_HIT_TICK.equals(key)) {
            clientShieldHitTick = tickCount;
        } else if (DATA_SHIELD_BURST_TICK.equals(key)) {
            clientShieldBurstTick = tickCount;
        }
    }

    /**
     * Point the cannon aims at during the railgun lock-on or while the mortar
     * raises and lowers its barrel along a lofted arc.
     */
    public Optional<Vec3> getCannonAimOverride(float partialTick) {
        // After the lock this returns the frozen rail end, which becomes the actual beam endpoint
        // once tickRailgun fires.
        String action = getActiveAction();
        if (RAILGUN.equals(action)
                && getSkillTick() >= RAIL_LOCK_TICK) {
            return Optional.of(getRailEnd());
        }
        if (CLUSTER_MORTAR.equals(action)) {
            LivingEntity target = getCombatTarget();
            if (target != null) {
                Vec3 targetPos = target.getPosition(partialTick);
                Vec3 position = getPosition(partialTick);
                double distance = targetPos.subtract(position)
                        .horizontalDistance();
                Vec3 direct = targetPos
                        .add(0, target.getBbHeight() * 0.5, 0);
                // The lofted point sits 35% of the way to the target, raised 4 + 1.1 × horizontal
                // distance. At 20 blocks that is 26 blocks up, which tilts the barrel steeply
                // upward.
                Vec3 lofted = position.lerp(targetPos, 0.35)
                        .add(0, 4.0 + distance * 1.1, 0);
                float tick = getSkillTick() + partialTick;
                // Rises 0 to 1 over ticks 0 to 10 and falls 1 to 0 over ticks 26 to 39. The
                // minimum of the two holds at 1 in between, and at tick 12, when the shell fires,
                // the barrel is fully raised.
                float upProgress = Mth.clamp(
                        tick / MORTAR_RAISE_TICKS, 0, 1);
                float downProgress = Mth.clamp(
                        (MORTAR_LOWER_END_TICK - tick)
                                / (MORTAR_LOWER_END_TICK
                                        - MORTAR_LOWER_START_TICK),
                        0, 1);
                float raise = Math.min(upProgress, downProgress);
                // Smoothstep, 3r² - 2r³, eases both ends. r = 0.5 stays 0.5 and r = 0.25 becomes
                // 0.156, so the barrel starts and stops gently instead of moving linearly.
                raise = raise * raise * (3 - 2 * raise);
                return Optional.of(direct.lerp(lofted, raise));
            }
        }
        // Empty for FIRE, for a railgun that is still charging, for a mortar with no target, and
        // when idle. Callers then aim at the target's centre or use their own fallback.
        return Optional.empty();
    }

    /** World-space cannon muzzle, shared by server shots and client effects. */
    public Vec3 getCannonMuzzle(float partialTick) {
        String action = getActiveAction();
        Vec3 aimPoint = getCannonAimOverride(partialTick)
                .orElse(null);
        if (aimPoint == null) {
            LivingEntity target = getCombatTarget();
            if (target == null) {
                return null;
            }
            aimPoint = target.getPosition(partialTick)
                    .add(0, target.getBbHeight() * 0.5, 0);
        }
        // With no action, the animation name is null and the pose is taken at skill tick 0 divided
        // by 20 ticks per second.
        String animation = action == null ? null
                : getActionAnimations().get(action);
        double animationSeconds = getSkillTick() / 20.0;
        WeaponPose pose = WeaponPose
                .forModel("mechanical_tank");
        // The interpolated body yaw, position and model scale build the world transform. The
        // cannon's pose at the current action time is applied on top, the cannon is turned toward
        // aimPoint, and the muzzle is read from the result. Changing the scale or the animation
        // names therefore moves where shots and sparks start.
        float bodyYaw = Mth.rotLerp(partialTick, yBodyRotO,
                yBodyRot);
        Matrix4d gun = pose.parentTransform(
                WeaponMount.TANK_CANNON,
                WeaponMount.modelToWorld(
                        getPosition(partialTick), bodyYaw,
                        getModelScale()),
                animation, animationSeconds);
        WeaponMount.Aim aim = WeaponMount.TANK_CANNON.aim(gun,
                aimPoint);
        return aim.muzzle(pose.muzzle(WeaponMount.TANK_CANNON,
                WeaponMount.TANK_CANNON.muzzle(), animation,
                animationSeconds));
    }

    private float skillDamage(
            ModConfigSpec.DoubleValue multiplier) {
        // Attack attribute times the configured multiplier. For example, attack 6 with a
        // multiplier of 2.5 gives 15.
        return (float) (getAttributeValue(
                Attributes.ATTACK_DAMAGE)
                * MechafaunaConfig.get(multiplier));
    }

    /**
     * Shared filter for the burst and railgun hits: excludes the tank itself, dead entities,
     * allies, and entities other mechs ignore.
     */
    private boolean canSkillHit(LivingEntity target) {
        return target != this && target.isAlive()
                && !AnimatedHostileMob.isIgnoredByOtherMechs(target)
                && !isAlliedTo(target);
    }

    private void summonMechanicalWolf(double angle) {
        // create can return null, and then nothing is summoned.
        MechanicalWolf wolf = ModEntities.MECHANICAL_WOLF.get()
                .create(level());
        if (wolf == null) {
            return;
        }
        double x = getX() + Math.cos(angle) * REINFORCEMENT_DISTANCE;
        double z = getZ() + Math.sin(angle) * REINFORCEMENT_DISTANCE;
        // Placed at the tank's Y with no ground check, facing a random yaw.
        wolf.moveTo(x, getY(), z, random.nextFloat() * 360, 0);
        LivingEntity target = getTarget();
        // The wolf copies the tank's target only if that target is alive and not ignored by mechs;
        // otherwise it spawns without one.
        if (target != null && target.isAlive()
                && !AnimatedHostileMob.isIgnoredByOtherMechs(target)) {
            wolf.setTarget(target);
        }
        if (level().addFreshEntity(wolf)) {
            LOGGER.debug(
                    "Mechanical tank summoned wolf tank={} wolf={} target={}",
                    getId(), wolf.getId(),
                    target == null ? -1 : target.getId());
        }
    }

    private void summonMechanicalSpider() {
        MechanicalSpider spider = ModEntities.MECHANICAL_SPIDER
                .get().create(level());
        if (spider == null) {
            return;
        }
        double angle = random.nextDouble() * Math.PI * 2;
        double x = getX() + Math.cos(angle) * REINFORCEMENT_DISTANCE;
        double z = getZ() + Math.sin(angle) * REINFORCEMENT_DISTANCE;
        spider.moveTo(x, getY(), z, random.nextFloat() * 360, 0);
        // Tagging the spider with this tank's UUID is what lets tick count it against
        // MAX_SUMMONED_SPIDERS.
        spider.setMechSummoner(getUUID());
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()
                && !AnimatedHostileMob.isIgnoredByOtherMechs(target)) {
            spider.setTarget(target);
        }
        if (level().addFreshEntity(spider)) {
            LOGGER.debug(
                    "Mechanical tank summoned spider tank={} spider={} target={}",
                    getId(), spider.getId(),
                    target == null ? -1 : target.getId());
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // SCALE is set to MODEL_SCALE so the attribute-driven size matches getModelScale. The
        // attack damage of 6 is replaced on the server by the configured value.
        return createAttributes(MAX_HEALTH, 0.38,
                10.0, 36, KNOCKBACK_RESISTANCE)
                        .add(Attributes.SCALE, MODEL_SCALE)
                        .add(Attributes.ATTACK_DAMAGE, 6);
    }

    @Override
    public double getModelScale() {
        // Multiplies the parent scale, and this value feeds the muzzle transform in
        // getCannonMuzzle.
        return super.getModelScale() * MODEL_SCALE;
    }

    @Override
    protected String getMovementAnimation() {
        return MOVE;
    }

    @Override
    protected boolean shouldContinueAction(String action,
            int actionTick,
            LivingEntity target) {
        // Squared thresholds: 484 is 22², 1296 is 36². FIRE needs line of sight within 22 blocks.
        // The railgun may be dropped only before the lock, if the target moves beyond 36 blocks.
        // The mortar always finishes while the target lives, and unknown actions stop.
        if (!target.isAlive()) {
            return false;
        }
        return switch (action) {
            case FIRE -> hasLineOfSight(target)
                    && distanceToSqr(target) <= 484;
            case RAILGUN -> actionTick >= RAIL_LOCK_TICK
                    || distanceToSqr(target) <= 1_296;
            case CLUSTER_MORTAR -> true;
            default -> false;
        };
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        // Map.of builds a new immutable map on every call; getCannonMuzzle calls this each time it
        // runs.
        return Map.of(FIRE,
                "animation.mechanical_tank.fire", RAILGUN,
                RAILGUN_ANIMATION, CLUSTER_MORTAR,
                MORTAR_ANIMATION);
    }

    @Override
    protected void addExtraControllers(
            AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<MechanicalTank> turretController = new AnimationController<>(
                this, "turret_scan", 0, state -> {
                    // The idle turret sweep loops only while there is no combat target and no
                    // action, so it never fights the aiming animations.
                    if (hasCombatTarget() || isPerformingAction()) {
                        return PlayState.STOP;
                    }
                    state.setAnimation(RawAnimation.begin()
                            .thenLoop(TURRET_TURN));
                    return PlayState.CONTINUE;
                });
        controllers.add(turretController);
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target,
            double distanceSquared) {
        List<String> actions = new ArrayList<>();
        // Distance bands in blocks: railgun 6 to 28, mortar 8 to 30, fire up to 22. For example,
        // at 10 blocks all three are offered, at 25 only railgun and mortar, and at 5 only fire.
        // Disabled skills in the config are never offered.
        if (MechafaunaConfig.get(MechafaunaConfig.MECHANICAL_TANK_RAILGUN)
                && distanceSquared >= 36
                && distanceSquared <= 784) {
            actions.add(RAILGUN);
        }
        if (MechafaunaConfig.get(
                MechafaunaConfig.MECHANICAL_TANK_CLUSTER_MORTAR)
                && distanceSquared >= 64
                && distanceSquared <= 900) {
            actions.add(CLUSTER_MORTAR);
        }
        if (distanceSquared <= 484) {
            actions.add(FIRE);
        }
        return actions;
    }

    @Override
    public int getActionDuration(String action) {
        return switch (action) {
            // Each duration covers its timeline: railgun fire at 42 plus 14 ticks, mortar lowering
            // ending at 39, and the cannon shot at tick 10.
            case RAILGUN -> 56;
            case CLUSTER_MORTAR -> 40;
            default -> 20;
        };
    }

    @Override
    public int getActionCooldown(String action) {
        return switch (action) {
            // Railgun and mortar cooldowns come from the config; the plain cannon shot uses a
            // fixed 72 ticks.
            case RAILGUN -> MechafaunaConfig.get(
                    MechafaunaConfig.MECHANICAL_TANK_RAILGUN_COOLDOWN);
            case CLUSTER_MORTAR -> MechafaunaConfig.get(
                    MechafaunaConfig.MECHANICAL_TANK_CLUSTER_MORTAR_COOLDOWN);
            default -> 72;
        };
    }

    @Override
    public double getCombatHoldDistance() {
        return 16;
    }

    @Override
    public double getCombatRetreatDistance() {
        return 11;
    }

    @Override
    public double getChaseSpeed() {
        return 0.86;
    }

    @Override
    public boolean canMoveDuringAction(String action) {
        // Only the cannon shot allows movement; the railgun and mortar hold the tank in place
        // while they run.
        return FIRE.equals(action);
    }

    @Override
    protected void onActionStarted(String action,
            LivingEntity target) {
        // Resetting to 0 here keeps the client from reading the previous action's tick on the
        // first frame of a new one.
        entityData.set(DATA_SKILL_TICK, 0);
        if (RAILGUN.equals(action)) {
            // Seeding the rail end gives the client's aim override a valid point before the first
            // railgun tick.
            entityData.set(DATA_RAIL_END, target.getBoundingBox()
                    .getCenter().toVector3f());
            level().playSound(null, blockPosition(),
                    SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.HOSTILE, 2.0F, 1.4F);
            level().playSound(null, blockPosition(),
                    SoundEvents.CONDUIT_ACTIVATE,
                    SoundSource.HOSTILE, 1.6F, 1.8F);
        } else if (CLUSTER_MORTAR.equals(action)) {
            level().playSound(null, blockPosition(),
                    SoundEvents.PISTON_EXTEND, SoundSource.HOSTILE,
                    1.4F, 0.6F);
        } else {
            level().playSound(null, blockPosition(),
                    SoundEvents.CROSSBOW_LOADING_END.value(),
                    SoundSource.HOSTILE, 1.0F, 0.65F);
        }
    }

    @Override
    protected void onActionTick(String action, int actionTick,
            LivingEntity target) {
        // Mirrored every tick so the client's charge sparks, mortar barrel arc and muzzle pose
        // follow the server's timing.
        entityData.set(DATA_SKILL_TICK, actionTick);
        // The cannon fires once, at action tick 10, from the TANK_CANNON mount.
        if (FIRE.equals(action) && actionTick == 10) {
            level().playSound(null, blockPosition(),
                    SoundEvents.CROSSBOW_SHOOT,
                    SoundSource.HOSTILE, 1.6F, 0.55F);
            launchProjectile(target, WeaponMount.TANK_CANNON,
                    WeaponMount.TANK_CANNON.muzzle(), false,
                    false,
                    2.3, 0.0F);
        } else if (RAILGUN.equals(action)) {
            tickRailgun(actionTick, target);
        } else if (CLUSTER_MORTAR.equals(action)
                && actionTick == MORTAR_FIRE_TICK) {
            fireClusterMortar(target);
        }
    }

    private void tickRailgun(int actionTick,
            LivingEntity target) {
        // While charging, the end point tracks the target's centre every tick.
        if (actionTick < RAIL_LOCK_TICK) {
            entityData.set(DATA_RAIL_END,
                    target.getBoundingBox().getCenter()
                            .toVector3f());
            return;
        }
        // From the lock on, the end point is no longer updated. This leaves an 8-tick window (34
        // to 42) in which the target can move out of the beam's path.
        if (actionTick == RAIL_LOCK_TICK) {
            level().playSound(null, blockPosition(),
                    SoundEvents.NOTE_BLOCK_PLING.value(),
                    SoundSource.HOSTILE, 2.0F, 2.0F);
            return;
        }
        if (actionTick != RAIL_FIRE_TICK) {
            return;
        }
        // If there is no muzzle (no override and no target), the beam starts 1.6 blocks above the
        // feet.
        Vec3 start = getCannonMuzzle(1);
        if (start == null) {
            start = position().add(0, 1.6, 0);
        }
        Vec3 direction = getRailEnd().subtract(start)
                .normalize();
        // The beam is cut at the first colliding block within 32 blocks, and fluids are ignored. A
        // miss still reports the segment's far end as its location, so end is always valid.
        BlockHitResult hit = level()
                .clip(new ClipContext(start,
                        start.add(direction
                                .scale(RAIL_RANGE)),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));
        Vec3 end = hit.getLocation();
        // Overwrites both synced endpoints with the traced beam so clients draw exactly what was
        // hit.
        entityData.set(DATA_RAIL_START, start.toVector3f());
        entityData.set(DATA_RAIL_END, end.toVector3f());
        float damage = skillDamage(MechafaunaConfig.MECHANICAL_TANK_RAILGUN_MULTIPLIER);
        int hits = 0;
        // A broad box around the segment, inflated by 1.7, gathers candidates. Each candidate is
        // then kept only if its box, padded by RAIL_HIT_RADIUS, intersects the segment, so one
        // beam can hit several entities in a line.
        for (LivingEntity victim : level()
                .getEntitiesOfClass(LivingEntity.class,
                        new AABB(start, end).inflate(1.7),
                        this::canSkillHit)) {
            if (victim.getBoundingBox()
                    .inflate(RAIL_HIT_RADIUS)
                    .clip(start, end).isEmpty()) {
                continue;
            }
            if (victim.hurt(
                    damageSources().mobAttack(this),
                    damage)) {
                // Pushes the victim along the beam's direction, and only when damage was dealt.
                victim.knockback(0.7, -direction.x,
                        -direction.z);
                hits++;
            }
        }
        level().playSound(null, blockPosition(),
                SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.HOSTILE, 1.4F, 1.5F);
        level().playSound(null, blockPosition(),
                SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.HOSTILE, 2.0F, 0.5F);
        // This sound plays at the impact point rather than at the tank, so players near the target
        // hear it.
        level().playSound(null, end.x, end.y, end.z,
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.4F, 1.2F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    new ExplosionParticleOptions(1.4F),
                    end.x, end.y, end.z, 1, 0, 0, 0, 0);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    end.x, end.y, end.z, 30, 0.5, 0.5, 0.5, 0.6);
            serverLevel.sendParticles(ParticleTypes.FLASH,
                    start.x, start.y, start.z, 1, 0, 0, 0, 0);
            serverLevel.sendParticles(
                    ParticleTypes.LARGE_SMOKE, start.x,
                    start.y, start.z, 8, 0.3, 0.3, 0.3, 0.05);
        }
        LOGGER.debug(
                "Mechanical tank railgun fired tank={} target={} start={} end={} damage={} hits={}",
                getId(), target.getId(), start, end,
                damage, hits);
    }

    private void fireClusterMortar(LivingEntity target) {
        Vec3 muzzle = getCannonMuzzle(1);
        // Falls back to 2 blocks above the feet when no muzzle can be computed.
        if (muzzle == null) {
            muzzle = position().add(0, 2, 0);
        }
        level().playSound(null, blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.6F, 0.5F);
        level().playSound(null, blockPosition(),
                SoundEvents.FIREWORK_ROCKET_LAUNCH,
                SoundSource.HOSTILE, 2.0F, 0.5F);
        if (level() instanceof ServerLevel serverLevel) {
            // The trail direction runs from 2 blocks above the feet toward the current aim point,
            // which at tick 12 is the fully lofted point. Without an aim override, the trail
            // points straight up.
            Vec3 launchDirection = getCannonAimOverride(1)
                    .map(aim -> aim
                            .subtract(position().add(0, 2, 0))
                            .normalize())
                    .orElse(new Vec3(0, 1, 0));
            serverLevel.sendParticles(
                    ParticleTypes.FLASH, muzzle.x, muzzle.y,
                    muzzle.z, 1, 0, 0, 0, 0);
            serverLevel.sendParticles(
                    ParticleTypes.EXPLOSION, muzzle.x,
                    muzzle.y, muzzle.z, 1, 0, 0, 0, 0);
            // Ten trail points are spaced 0.6 apart, reaching 5.4 blocks. FLAME uses a count of 0,
            // so the direction is sent as the particle's velocity, scaled by 0.6.
            for (int i = 0; i < 10; i++) {
                Vec3 p = muzzle
                        .add(launchDirection.scale(i * 0.6));
                serverLevel.sendParticles(
                        ParticleTypes.LARGE_SMOKE, p.x, p.y,
                        p.z, 1, 0.08, 0.08, 0.08, 0.01);
                serverLevel.sendParticles(
                        ParticleTypes.FLAME, p.x, p.y, p.z, 0,
                        launchDirection.x, launchDirection.y,
                        launchDirection.z, 0.6);
            }
        }
        int shells = 6;
        float damage = skillDamage(
                MechafaunaConfig.MECHANICAL_TANK_CLUSTER_MORTAR_MULTIPLIER);
        // The impact centre is fixed at the target's position on the firing tick; later movement
        // by the target does not shift the zones.
        Vec3 impact = target.position();
        for (int i = 0; i < shells; i++) {
            Vec3 offset = impact;
            // Shell 0 lands on the target. Shells 1 to 5 sit on a ring at base angles 72° apart
            // plus up to 0.8 radians of random jitter, at 1.8 to 5.0 blocks from the centre.
            if (i > 0) {
                double angle = (i - 1) * Math.PI * 2
                        / (shells - 1)
                        + random.nextDouble() * 0.8;
                double distance = 1.8
                        + random.nextDouble() * 3.2;
                offset = impact.add(Math.cos(angle) * distance, 0,
                        Math.sin(angle) * distance);
            }
            // The fourth argument grows by 3 per shell, from 24 for the first shell to 39 for the
            // last. Every zone gets the same damage.
            MechStrikeZone.spawn(this, offset, 1,
                    24 + i * 3, 2.2F, damage, 0.45);
        }
        LOGGER.debug(
                "Mechanical tank cluster mortar fired tank={} target={} shells={} damage={}",
                getId(), target.getId(), shells, damage);
    }
}
