/*
 * Runs a hovering boss mob whose body and each weapon mount are separate part hitboxes. Weapon
 * health, turret angles and attack phases live in synced entity data. Each server tick moves the
 * parts, then, while alive, retargets weapons every ten ticks and advances turret bursts, the
 * reinforcement summon beam, the downward ground laser, the three skills and the flight
 * controller; the summon, laser and skills each refuse to start while another runs. Weapons absorb
 * hits with their own health, and each destroyed one raises the body's damage share and shortens
 * laser and skill cooldowns. On death the saucer clears its attacks, slows in place and, after 100
 * dying ticks, is removed in a final explosion.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.MechafaunaConfig;
import com.hp.mechafauna.particle.ExplosionParticleOptions;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.entity.PartEntity;

import org.joml.Matrix4d;
import org.joml.Vector3f;
import org.slf4j.Logger;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class FlyingSaucerBoss extends AnimatedHostileMob {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Fraction of incoming damage the body keeps while every weapon is intact. Each destroyed
     * weapon adds DESTROYED_WEAPON_DAMAGE_INCREASE up to MAX_BODY_DAMAGE_MULTIPLIER, so one loss
     * gives 0.4, two give 0.6 and four reach the 1.0 cap.
     */
    private static final float BODY_DAMAGE_MULTIPLIER = 0.2F;
    private static final float DESTROYED_WEAPON_DAMAGE_INCREASE = 0.2F;
    private static final float MAX_BODY_DAMAGE_MULTIPLIER = 1.0F;
    /**
     * Fraction of body max health removed outright when a weapon reaches zero, 30 of the base 300.
     */
    private static final float PART_DESTROY_BODY_DAMAGE = 0.1F;
    /**
     * Attribute default and the basis for the synced weapon-health defaults; on the server the
     * constructor swaps in the configured max health and refills the weapons from that.
     */
    private static final double BASE_HEALTH = 300.0;
    /**
     * Weapon health follows whatever max health the boss ends up with, so a configured 600 gives
     * each weapon 160.
     */
    private static final double WEAPON_HEALTH_RATIO = 4.0 / 15.0;
    /**
     * parts[0] is the body hitbox; weapon ordinal n lives at parts[n + 1].
     */
    private static final int WEAPON_PART_OFFSET = 1;
    private static final float BODY_WIDTH = 6.6F;
    private static final float BODY_HEIGHT = 2.4F;
    /**
     * Height of the body hitbox centre above the entity's feet; with BODY_HEIGHT 2.4 the box spans
     * y + 2.4 to y + 4.8.
     */
    private static final double BODY_CENTER_Y = 3.6;
    private static final double TARGET_RANGE = 72.0;
    /**
     * Weapons retarget on ticks where tickCount is a multiple of this, and a failed target check
     * also postpones the next burst by this many ticks.
     */
    private static final int TARGET_UPDATE_INTERVAL = 10;
    /**
     * Shot ticks counted from burst start. Gatling volleys are two ticks apart and each fires six
     * muzzles, so a full burst is 10 × 6 = 60 projectiles.
     */
    private static final int[] GATLING_SHOT_TICKS = {4, 6, 8, 10, 12, 14, 16, 18, 20, 22};
    /**
     * Missile launch ticks from burst start; shot n leaves from muzzle bone n, and the gaps
     * between launches are 4, 4, 5, 4 and 5 ticks.
     */
    private static final int[] MISSILE_SHOT_TICKS = {8, 12, 16, 21, 25, 30};
    /**
     * Both cooldowns count from burst start, not from the last shot: an on-time gatling burst ends
     * at +22 and may restart at +46, a missile salvo ends at +30 and restarts at +100.
     */
    private static final int GATLING_COOLDOWN = 46;
    private static final int MISSILE_COOLDOWN = 100;

    /**
     * Per-weapon synced values indexed by weapon ordinal. Each list holds four accessors, so the
     * weapon enum must not have more constants than that.
     */
    private static final List<EntityDataAccessor<Float>> DATA_PART_HEALTH = List.of(
            createFloatAccessor(),
            createFloatAccessor(),
            createFloatAccessor(),
            createFloatAccessor());
    private static final List<EntityDataAccessor<Float>> DATA_WEAPON_YAW = List.of(
            createFloatAccessor(),
            createFloatAccessor(),
            createFloatAccessor(),
            createFloatAccessor());
    private static final List<EntityDataAccessor<Float>> DATA_WEAPON_PITCH = List.of(
            createFloatAccessor(),
            createFloatAccessor(),
            createFloatAccessor(),
            createFloatAccessor());

    /**
     * Laser phases in laser ticks: 30 of charge, then 60 of firing. Waves start every 12 firing
     * ticks, at firing ticks 0, 12, 24, 36 and 48, and each grows for 30 ticks out to 21 blocks.
     */
    public static final int LASER_CHARGE_TICKS = 30;
    public static final int LASER_FIRE_TICKS = 60;
    public static final int LASER_FADE_TICKS = 10;
    public static final int WAVE_INTERVAL = 12;
    public static final int WAVE_LIFETIME = 30;
    public static final int WAVE_COUNT = 5;
    public static final float WAVE_MAX_RADIUS = 21.0F;
    /**
     * The laser resets at laser tick 120. The last wave starts at firing tick 48, laser tick 78,
     * and stays live until laser tick 107, so it finishes before the reset.
     */
    private static final int LASER_TOTAL_TICKS = 120;
    /**
     * Full ground-laser cooldown, scaled by the rage factor after each laser; a fresh boss starts
     * at half of it, 120 ticks.
     */
    private static final int LASER_COOLDOWN = 240;
    static final double LASER_RANGE = 64.0;
    /**
     * A laser only begins when the saucer's centre is within 2.5 blocks horizontally and 3
     * vertically of the hover point 12 blocks above the target's centre.
     */
    private static final double LASER_ALIGN_DISTANCE = 2.5;
    private static final double LASER_ALIGN_HEIGHT = 3.0;
    /**
     * Half-width of the square damage column under the beam origin, 2.6 blocks across.
     */
    static final double LASER_BEAM_RADIUS = 1.3;
    static final float LASER_BEAM_DAMAGE = 8.0F;
    static final float WAVE_DAMAGE = 6.0F;

    /**
     * Laser tick 0 means idle and 1 to 120 a running laser; the impact point is refreshed on every
     * active tick.
     */
    private static final EntityDataAccessor<Integer> DATA_LASER_TICK =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> DATA_LASER_IMPACT =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.VECTOR3);

    /**
     * Keys are the victim id shifted left 8 bits, OR'd with the wave index, so a victim takes at
     * most one hit from each wave of a laser; cleared when a laser starts and ends.
     */
    private final Set<Long> waveHits = new HashSet<>();
    private int laserCooldown = LASER_COOLDOWN / 2;

    /**
     * Summon beam timeline in summon ticks: a sound at 20, the reinforcement spawns at 50, and the
     * beam resets at 90. While the summon tick is above zero the boss takes no damage and holds
     * still.
     */
    public static final int SUMMON_NONE = 0;
    public static final int SUMMON_TANK = 1;
    public static final int SUMMON_MECH = 2;
    public static final int SUMMON_CHARGE_TICKS = 20;
    public static final int SUMMON_SPAWN_TICK = 50;
    public static final int SUMMON_FADE_TICKS = 14;
    public static final int SUMMON_TOTAL_TICKS = 90;
    /**
     * A summon becomes due when the health ratio is at or below these ratios. The floors sit one
     * percent lower, so a hit stopped by keepSummonThreshold leaves health at a value
     * pendingSummonKind counts as crossed.
     */
    private static final float TANK_SUMMON_HEALTH_RATIO = 0.75F;
    private static final float TANK_SUMMON_HEALTH_FLOOR = 0.74F;
    private static final float MECH_SUMMON_HEALTH_RATIO = 0.25F;
    private static final float MECH_SUMMON_HEALTH_FLOOR = 0.24F;

    private static final EntityDataAccessor<Integer> DATA_SUMMON_TICK =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SUMMON_KIND =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> DATA_SUMMON_POINT =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.VECTOR3);

    /**
     * Set when the reinforcement spawns and saved with the entity, so each kind is summoned at
     * most once per boss.
     */
    private boolean tankSummoned;
    private boolean mechSummoned;

    /**
     * Skill ids double as indexes into skillCooldowns; slot 0 stays unused.
     */
    public static final int SKILL_NONE = 0;
    public static final int SKILL_GRAVITY_WELL = 1;
    public static final int SKILL_HALO_SWEEP = 2;
    public static final int SKILL_PLASMA_RAIN = 3;

    /**
     * The gravity well drops for 20 ticks, pulls from tick 20 through 89, collapses at tick 90 and
     * ends at tick 112.
     */
    public static final int GRAVITY_DROP_TICKS = 20;
    public static final int GRAVITY_PULL_TICKS = 70;
    public static final int GRAVITY_COLLAPSE_TICK = GRAVITY_DROP_TICKS + GRAVITY_PULL_TICKS;
    public static final int GRAVITY_AFTERMATH_TICKS = 22;
    /**
     * Pull reaches 13 blocks, core damage applies within 2.5 and the collapse hits within 7, all
     * measured from the well centre to the victim's box centre.
     */
    public static final double GRAVITY_PULL_RADIUS = 13.0;
    public static final double GRAVITY_CORE_RADIUS = 2.5;
    public static final double GRAVITY_COLLAPSE_RADIUS = 7.0;

    /**
     * The halo fires from skill tick 30 through 109, and its 118-tick duration leaves 8 quiet
     * ticks after. Six beams start 3 blocks out and widen to 22 while turning 0.045 radians per
     * firing tick.
     */
    public static final int HALO_CHARGE_TICKS = 30;
    public static final int HALO_FIRE_TICKS = 80;
    public static final int HALO_BEAMS = 6;
    public static final float HALO_START_RADIUS = 3.0F;
    public static final float HALO_END_RADIUS = 22.0F;
    public static final float HALO_SPIN = 0.045F;
    public static final double HALO_RIM_RADIUS = 4.6;
    /**
     * A halo beam touches a victim within 1.5 blocks horizontally and 3 vertically, and the same
     * victim is hit again only after 10 ticks.
     */
    private static final double HALO_HIT_RADIUS = 1.5;
    private static final int HALO_HIT_INTERVAL = 10;

    /**
     * Plasma rain fires its 9 shots at skill ticks 24, 29, ..., 64. Each strike gets a 20-tick
     * delay, which is also the number of ticks of target movement used for leading.
     */
    public static final int PLASMA_CHARGE_TICKS = 24;
    public static final int PLASMA_SHOTS = 9;
    public static final int PLASMA_INTERVAL = 5;
    private static final int PLASMA_IMPACT_DELAY = 20;

    /**
     * Rage never shortens cooldowns or the skill interval below 40% of their base value.
     */
    private static final float MIN_RAGE_COOLDOWN = 0.4F;

    private static final EntityDataAccessor<Integer> DATA_SKILL =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_TICK =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> DATA_SKILL_POINT =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> DATA_SKILL_ORIGIN =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.VECTOR3);

    /**
     * Counts down only while no skill is running.
     */
    private final int[] skillCooldowns = new int[4];
    /**
     * Victim entity id mapped to the boss tickCount of that victim's last successful halo hit.
     */
    private final Map<Integer, Integer> haloHitTicks = new HashMap<>();
    /**
     * Ticks left before a skill may be chosen: 100 on spawn, then the configured interval scaled
     * by rage after each skill.
     */
    private int skillInterval = 100;

    /**
     * Limits the crash cleanup to the first dying tick.
     */
    private boolean crashHandled;

    /**
     * Carries the server boss bar's id to clients through synced data.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_BOSS_BAR_ID =
            SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Per-weapon arrays indexed by ordinal. weaponTargets is refreshed on every retarget pass,
     * while a running burst stays on burstTargets until it ends or is cancelled.
     */
    private final SaucerDamagePart[] parts = new SaucerDamagePart[1 + FlyingSaucerWeapon.values().length];
    private final LivingEntity[] weaponTargets = new LivingEntity[FlyingSaucerWeapon.values().length];
    private final LivingEntity[] burstTargets = new LivingEntity[FlyingSaucerWeapon.values().length];
    private final int[] nextBurstTick = new int[FlyingSaucerWeapon.values().length];
    private final int[] burstStartTick = new int[FlyingSaucerWeapon.values().length];
    private final int[] nextShotTick = new int[FlyingSaucerWeapon.values().length];
    private final int[] burstShotIndex = new int[FlyingSaucerWeapon.values().length];
    private final boolean[] burstActive = new boolean[FlyingSaucerWeapon.values().length];
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.mechafauna.flying_saucer_boss"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS);

    public FlyingSaucerBoss(EntityType<? extends FlyingSaucerBoss> entityType, Level level) {
        super(entityType, level);
        // With no gravity the saucer stays wherever updateFlight puts it, and while crashing it
        // slows in place rather than falling.
        setNoGravity(true);
        setPersistenceRequired();
        noCulling = true;
        // The body part carries weapon index -1, which hurt(SaucerDamagePart, ...) passes on as
        // ordinary body damage.
        parts[0] = new SaucerDamagePart(this, -1, BODY_WIDTH, BODY_HEIGHT);
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            parts[WEAPON_PART_OFFSET + weapon.ordinal()] =
                    new SaucerDamagePart(this, weapon.ordinal(), BODY_HEIGHT, 2.0F);
        }
        // Reserves one id for the boss plus one per part in a single counter step: if the counter
        // reads 100, the boss becomes 101 and setId gives the parts 102 up to 101 + parts.length,
        // which is also where the counter is left.
        setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
        updatePartPositions();
        // Server only. Max health comes from config, health is refilled to it, and only then are
        // the weapons filled, because getWeaponMaxHealth reads the new max health.
        if (!level.isClientSide) {
            entityData.set(DATA_BOSS_BAR_ID, Optional.of(bossEvent.getId()));
            var maxHealth = getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                maxHealth.setBaseValue(MechafaunaConfig.flyingSaucerMaxHealth());
                setHealth(getMaxHealth());
            }
            var attackDamage = getAttribute(Attributes.ATTACK_DAMAGE);
            if (attackDamage != null) {
                attackDamage.setBaseValue(MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_ATTACK_DAMAGE));
            }
            fillWeaponHealth();
        }
    }

    private static EntityDataAccessor<Float> createFloatAccessor() {
        return SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(BASE_HEALTH, 0.2, 8.0, TARGET_RANGE, TANK_SUMMON_HEALTH_RATIO)
                .add(Attributes.ATTACK_DAMAGE, 10.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 48.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        targetSelector.addGoal(0, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                // Retaliation is skipped when isIgnoredByOtherMechs flags the last attacker, so
                // such a hit never becomes the saucer's target.
                return !AnimatedHostileMob.isIgnoredByOtherMechs(mob.getLastHurtByMob())
                        && super.canUse();
            }
        });
        // Players come first; after them any Enemy mob outside the AnimatedHostileMob family,
        // checked with a random interval of 10 and requiring sight.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                target -> target instanceof Enemy && !(target instanceof AnimatedHostileMob)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        for (int i = 0; i < FlyingSaucerWeapon.values().length; i++) {
            // Client and server start with weapon health for the 300 base, 80 each; the server
            // constructor and readAdditionalSaveData then overwrite it from the real max health.
            builder.define(DATA_PART_HEALTH.get(i), weaponHealthFor(BASE_HEALTH));
            builder.define(DATA_WEAPON_YAW.get(i), 0.0F);
            builder.define(DATA_WEAPON_PITCH.get(i), 0.0F);
        }
        builder.define(DATA_LASER_TICK, 0);
        builder.define(DATA_LASER_IMPACT, new Vector3f());
        builder.define(DATA_BOSS_BAR_ID, Optional.empty());
        builder.define(DATA_SUMMON_TICK, 0);
        builder.define(DATA_SUMMON_KIND, SUMMON_NONE);
        builder.define(DATA_SUMMON_POINT, new Vector3f());
        builder.define(DATA_SKILL, SKILL_NONE);
        builder.define(DATA_SKILL_TICK, 0);
        builder.define(DATA_SKILL_POINT, new Vector3f());
        builder.define(DATA_SKILL_ORIGIN, new Vector3f());
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // Entity's constructor calls setId before parts is allocated, hence the null checks;
        // afterwards each part takes the boss id plus its index plus one.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null) {
                    parts[i].setId(id + i + 1);
                }
            }
        }
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // setPos is also reached during super construction, before parts exists.
        if (parts != null) {
            updatePartPositions();
        }
    }

    @Override
    protected AABB makeBoundingBox() {
        // Built from the body constants rather than entity dimensions: 6.6 wide, centred on x and
        // z, from 2.4 to 4.8 blocks above the feet.
        double half = BODY_WIDTH / 2.0;
        double minY = getY() + BODY_CENTER_Y - BODY_HEIGHT / 2.0;
        return new AABB(getX() - half, minY, getZ() - half,
                getX() + half, minY + BODY_HEIGHT, getZ() + half);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = 563.1999999999999;
        // The incoming distance is already squared, so the threshold is squared too.
        return distance < size * size;
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    @Override
    public boolean isPickable() {
        // The boss entity itself is never picked; damage aimed at its parts arrives through
        // hurt(SaucerDamagePart, ...).
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Every hit, to the body or a weapon, is refused while the summon beam runs.
        return getSummonTick() > 0 || super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        int destroyedWeapons = destroyedWeaponCount();
        // With two weapons destroyed the multiplier is 0.2 + 2 × 0.2 = 0.6, so a 20-point hit
        // reaches the base class as 12.
        float damageMultiplier = Math.min(MAX_BODY_DAMAGE_MULTIPLIER,
                BODY_DAMAGE_MULTIPLIER + destroyedWeapons * DESTROYED_WEAPON_DAMAGE_INCREASE);
        return super.hurt(source, amount * damageMultiplier);
    }

    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        // Health is read before the base class applies damage, so keepSummonThreshold can tell
        // which mark the hit started above.
        float healthBefore = getHealth();
        super.actuallyHurt(source, amount);
        keepSummonThreshold(healthBefore);
    }

    // A single hit cannot carry health past a summon threshold, so each summon gets its turn.
    private void keepSummonThreshold(float healthBefore) {
        float maxHealth = getMaxHealth();
        if (maxHealth <= 0.0F) {
            return;
        }
        // Example with 300 max health: from 240, above 225, a hit to 200 is raised to 222, which
        // is 74% and makes pendingSummonKind return the tank if none has come yet. From 100 the
        // floor is 72. At or below 75 the floor stays zero and health may reach zero.
        float floor = 0.0F;
        if (healthBefore > maxHealth * TANK_SUMMON_HEALTH_RATIO) {
            floor = maxHealth * TANK_SUMMON_HEALTH_FLOOR;
        } else if (healthBefore > maxHealth * MECH_SUMMON_HEALTH_RATIO) {
            floor = maxHealth * MECH_SUMMON_HEALTH_FLOOR;
        }
        if (floor > 0.0F && getHealth() < floor) {
            setHealth(floor);
            LOGGER.debug("Saucer summon threshold held boss={} healthBefore={} floor={} healthAfter={}",
                    getId(), healthBefore, floor, getHealth());
        }
    }

    public boolean hurt(SaucerDamagePart part, DamageSource source, float amount) {
        if (part.weaponIndex() < 0) {
            return hurt(source, amount);
        }
        // Weapon hits skip the body multiplier and keep their full amount. NaN, infinite, zero and
        // negative amounts, a dead boss, summon-beam invulnerability and an already destroyed
        // weapon each reject the hit.
        if (isInvulnerableTo(source) || !isAlive() || !Float.isFinite(amount) || amount <= 0.0F
                || isWeaponDestroyed(part.weaponIndex())) {
            return false;
        }
        int index = part.weaponIndex();
        // Weapon health never goes below zero, and zero is what isWeaponDestroyed treats as
        // destroyed. With the base 300 body health, each weapon starts at 300 × 4 / 15 = 80.
        float remaining = Math.max(0.0F, getWeaponHealth(index) - amount);
        entityData.set(DATA_PART_HEALTH.get(index), remaining);
        level().broadcastEntityEvent(this, (byte) 2);
        // Only the hit that lands on zero runs this, since later hits on that weapon are rejected
        // above. The weapon's burst is cancelled and the body loses 10% of max health, held at the
        // summon floor like any other damage.
        if (remaining == 0.0F) {
            clearWeaponTarget(index);
            float healthBefore = getHealth();
            setHealth(healthBefore - getMaxHealth() * PART_DESTROY_BODY_DAMAGE);
            keepSummonThreshold(healthBefore);
            LOGGER.info("Saucer weapon destroyed boss={} weapon={} bodyHealth={}/{}",
                    getId(), FlyingSaucerWeapon.values()[index], getHealth(), getMaxHealth());
            Vec3 partPos = part.position();
            level().playSound(null, partPos.x, partPos.y, partPos.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.5F, 0.7F);
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                        partPos.x, partPos.y, partPos.z, 3, 0.4, 0.4, 0.4, 0.0);
                serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                        partPos.x, partPos.y, partPos.z, 8, 0.6, 0.6, 0.6, 0.05);
                serverLevel.sendParticles(ParticleTypes.LAVA,
                        partPos.x, partPos.y, partPos.z, 6, 0.5, 0.5, 0.5, 0.0);
            }
            // setHealth runs no death handling, so when the lost 10% empties the body, die is
            // called here with the weapon hit's source.
            if (isDeadOrDying()) {
                die(source);
            }
        }
        return true;
    }

    public Optional<UUID> getBossBarId() {
        return entityData.get(DATA_BOSS_BAR_ID);
    }

    /**
     * Static, and used with BASE_HEALTH for the synced defaults before any attribute exists.
     */
    public static float weaponHealthFor(double bossMaxHealth) {
        return (float) (bossMaxHealth * WEAPON_HEALTH_RATIO);
    }

    public float getWeaponMaxHealth() {
        return weaponHealthFor(getMaxHealth());
    }

    public float getWeaponHealth(int index) {
        return entityData.get(DATA_PART_HEALTH.get(index));
    }

    public boolean isWeaponDestroyed(int index) {
        // Indexes outside the weapon range, including the body's -1, count as not destroyed
        // instead of throwing.
        return index >= 0 && index < FlyingSaucerWeapon.values().length && getWeaponHealth(index) <= 0.0F;
    }

    public float getWeaponYawDegrees(FlyingSaucerWeapon weapon) {
        return entityData.get(DATA_WEAPON_YAW.get(weapon.ordinal()));
    }

    public float getWeaponPitchDegrees(FlyingSaucerWeapon weapon) {
        return entityData.get(DATA_WEAPON_PITCH.get(weapon.ordinal()));
    }

    @Override
    public void tick() {
        // Parts record last-tick positions before movement and are moved after it, so old and new
        // positions bracket this tick's motion.
        for (SaucerDamagePart part : parts) {
            part.setOldPosAndRot();
        }
        super.tick();
        updatePartPositions();
        // Clients only move the parts; everything below is server-side.
        if (level().isClientSide) {
            return;
        }
        bossEvent.setProgress(getMaxHealth() <= 0.0F ? 0.0F : getHealth() / getMaxHealth());
        // A dying saucer runs only the crash cleanup and smoke: no weapon, laser, summon, skill or
        // flight step.
        if (isDeadOrDying()) {
            tickCrashing();
            return;
        }
        if (tickCount % TARGET_UPDATE_INTERVAL == 0) {
            updateWeaponTargets();
        }
        // Summon runs before laser and skills within a tick, and each start check looks at the
        // others' state, so at most one of them begins and none overlap.
        updateWeapons();
        updateSummon();
        updateLaser();
        updateSkills();
        emitWreckageSmoke();
        updateFlight();
    }

    private void tickCrashing() {
        if (!crashHandled) {
            // First dying tick only: stops every burst, resets laser and summon, ends any skill
            // through endSkill, and drops the target.
            crashHandled = true;
            for (int index = 0; index < FlyingSaucerWeapon.values().length; index++) {
                clearWeaponTarget(index);
            }
            entityData.set(DATA_LASER_TICK, 0);
            waveHits.clear();
            if (getSkillId() != SKILL_NONE) {
                endSkill(getSkillId());
            }
            entityData.set(DATA_SUMMON_TICK, 0);
            entityData.set(DATA_SUMMON_KIND, SUMMON_NONE);
            setTarget(null);
            getNavigation().stop();
            LOGGER.debug("Saucer crash started boss={} deathTime={} position={}",
                    getId(), deathTime, position());
        }
        // Velocity shrinks 40% per tick, so a speed of 0.3 falls below 0.002 within ten ticks.
        setDeltaMovement(getDeltaMovement().scale(0.6));
        emitWreckageSmoke();
    }

    private void updateWeaponTargets() {
        // Candidates come from a cube 72 blocks out from the hitbox; each weapon then keeps those
        // within a 72-block sphere around its own yaw pivot, with sight from the boss, and takes
        // the one nearest that pivot.
        List<LivingEntity> candidates = level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(TARGET_RANGE), this::canTarget);
        // Mount transforms here use the unaimed model, so target choice does not depend on current
        // turret angles.
        Matrix4d model = WeaponMount.modelToWorld(position(), yBodyRot, getModelScale());
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            int index = weapon.ordinal();
            if (isWeaponDestroyed(index)) {
                clearWeaponTarget(index);
                continue;
            }
            Matrix4d parent = pose.parentTransform(weapon.mount(), model, null, 0.0);
            Vec3 pivot = WeaponMount.transform(parent, weapon.mount().yawPivot());
            LivingEntity previous = weaponTargets[index];
            LivingEntity next = candidates.stream()
                    .filter(target -> target.distanceToSqr(pivot)
                            <= TARGET_RANGE * TARGET_RANGE)
                    .filter(this::hasLineOfSight)
                    .min(Comparator.comparingDouble(target -> target.distanceToSqr(pivot)))
                    .orElse(null);
            weaponTargets[index] = next;
            if (previous != next) {
                LOGGER.debug("Saucer weapon target changed boss={} weapon={} target={}",
                        getId(), weapon, next == null ? -1 : next.getId());
            }
        }
    }

    private boolean canTarget(LivingEntity target) {
        // Accepts players, MilitaryDrone entities and Enemy mobs outside the AnimatedHostileMob
        // family, provided they are alive, attackable and not allied.
        return target != this && target.isAlive() && canAttack(target) && !isAlliedTo(target)
                && (target instanceof Player || target instanceof MilitaryDrone
                        || target instanceof Mob mob && mob instanceof Enemy && !(mob instanceof AnimatedHostileMob));
    }

    private void updateWeapons() {
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        Matrix4d model = WeaponMount.modelToWorld(position(), yBodyRot, getModelScale());
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            int index = weapon.ordinal();
            if (isWeaponDestroyed(index)) {
                cancelBurst(index);
                continue;
            }
            // A running burst stays on the target it started with; between bursts the latest
            // retarget choice is used.
            LivingEntity target = burstActive[index] ? burstTargets[index] : weaponTargets[index];
            // A target that dies, leaves range, loses sight or fails canTarget cancels any running
            // burst and holds the next one off for 10 ticks.
            if (target == null || !target.isAlive() || !canTarget(target)
                    || distanceToSqr(target) > TARGET_RANGE * TARGET_RANGE || !hasLineOfSight(target)) {
                if (burstActive[index]) {
                    cancelBurst(index);
                    nextBurstTick[index] = tickCount + TARGET_UPDATE_INTERVAL;
                }
                continue;
            }
            WeaponMount mount = weapon.mount();
            Matrix4d parent = pose.parentTransform(mount, model, null, 0.0);
            Vec3 muzzlePivot = pose.bonePivot(weapon.muzzleBone(0));
            RadialWeaponAim.Angles desired = RadialWeaponAim.aim(parent, mount.yawPivot(),
                    mount.pitchPivot(), muzzlePivot, target.getBoundingBox().getCenter());
            // Turrets turn at most 8 degrees of yaw and 5 of pitch per tick. Firing waits until
            // both are within 4 degrees of the desired angles, which also pauses a running burst;
            // its pending shot fires late once aim returns.
            float yaw = Mth.approachDegrees(getWeaponYawDegrees(weapon), desired.yawDegrees(), 8.0F);
            float pitch = Mth.approachDegrees(getWeaponPitchDegrees(weapon), desired.pitchDegrees(), 5.0F);
            entityData.set(DATA_WEAPON_YAW.get(index), yaw);
            entityData.set(DATA_WEAPON_PITCH.get(index), pitch);
            if (Math.abs(Mth.wrapDegrees(yaw - desired.yawDegrees())) > 4.0F
                    || Math.abs(Mth.wrapDegrees(pitch - desired.pitchDegrees())) > 4.0F) {
                continue;
            }
            // Starting a burst fires nothing yet: the first shot comes schedule[0] ticks later, 4
            // for the gatling and 8 for missiles. nextBurstTick starts at 0, so the first burst
            // may begin as soon as the turret is aimed.
            if (!burstActive[index]) {
                if (tickCount < nextBurstTick[index]) {
                    continue;
                }
                burstActive[index] = true;
                burstTargets[index] = target;
                burstStartTick[index] = tickCount;
                burstShotIndex[index] = 0;
                int[] schedule = shotSchedule(weapon);
                nextShotTick[index] = tickCount + schedule[0];
                LOGGER.debug("Saucer weapon salvo started boss={} weapon={} target={} shots={}",
                        getId(), weapon, target.getId(),
                        weapon.isMissile() ? MISSILE_SHOT_TICKS.length : 60);
                continue;
            }
            if (tickCount < nextShotTick[index]) {
                continue;
            }
            // Missiles leave one per shot from muzzle bone shot; the gatling fires all six muzzles
            // in each volley.
            int shot = burstShotIndex[index];
            if (weapon.isMissile()) {
                Matrix4d aimed = aimedWeaponTransform(pose, parent, mount, yaw, pitch, weapon);
                Vec3 muzzle = WeaponMount.transform(aimed, pose.bonePivot(weapon.muzzleBone(shot)));
                fireMissile(weapon, target, shot, muzzle);
            } else {
                fireMachineGunVolley(pose, parent, mount, weapon, target, yaw, pitch);
            }
            burstShotIndex[index]++;
            int[] schedule = shotSchedule(weapon);
            // After the last shot, the next burst waits for the cooldown from burst start but
            // never for a tick already past, which matters when aim pauses stretched the burst.
            // Otherwise the next shot follows by the schedule gap: after missile shot 2 at +16,
            // shot 3 comes 21 − 16 = 5 ticks later.
            if (burstShotIndex[index] >= schedule.length) {
                int cooldownReadyTick = burstStartTick[index] + (weapon.isMissile() ? MISSILE_COOLDOWN : GATLING_COOLDOWN);
                cancelBurst(index);
                nextBurstTick[index] = Math.max(tickCount, cooldownReadyTick);
            } else {
                int previousShotTick = schedule[shot];
                int nextScheduledShotTick = schedule[shot + 1];
                nextShotTick[index] = tickCount + (nextScheduledShotTick - previousShotTick);
            }
        }
    }

    private int[] shotSchedule(FlyingSaucerWeapon weapon) {
        return weapon.isMissile() ? MISSILE_SHOT_TICKS : GATLING_SHOT_TICKS;
    }

    private Matrix4d aimedWeaponTransform(WeaponPose pose, Matrix4d parent, WeaponMount mount,
            float yaw, float pitch, FlyingSaucerWeapon weapon) {
        // Aims the mount by yaw and pitch, then, for weapons with a barrel bone, turns the model
        // about that bone's pivot on X by 0.48 radians per tick, so muzzle positions follow the
        // spinning barrel.
        Matrix4d aimed = RadialWeaponAim.transform(parent, mount.yawPivot(), mount.pitchPivot(), yaw, pitch);
        if (weapon.barrelBone() != null) {
            Vec3 barrelPivot = pose.bonePivot(weapon.barrelBone());
            double spin = tickCount * 0.48;
            aimed.translate(barrelPivot.x, barrelPivot.y, barrelPivot.z)
                    .rotateX(spin)
                    .translate(-barrelPivot.x, -barrelPivot.y, -barrelPivot.z);
        }
        return aimed;
    }

    private void fireMachineGunVolley(WeaponPose pose, Matrix4d parent, WeaponMount mount,
            FlyingSaucerWeapon weapon, LivingEntity target, float yaw, float pitch) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        // The spread frame faces from the boss's centre to the target's. When the two centres
        // coincide the look vector is used, and a near-vertical forward swaps the reference axis
        // to Z so the cross product does not vanish.
        Vec3 forward = targetCenter.subtract(getBoundingBox().getCenter()).normalize();
        if (forward.lengthSqr() < 1.0E-6) {
            forward = getLookAngle().normalize();
        }
        Vec3 reference = Math.abs(forward.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.cross(reference).normalize();
        Vec3 up = right.cross(forward).normalize();
        // Six aim points sit 60 degrees apart on a circle of random radius 0.8 to 2.2 around the
        // target centre, from a random starting angle, so each volley lands as a ring rather than
        // on one point.
        double firstAngle = random.nextDouble() * Math.PI * 2.0;
        double radius = 0.8 + random.nextDouble() * 1.4;
        Matrix4d aimed = aimedWeaponTransform(pose, parent, mount, yaw, pitch, weapon);
        for (int muzzleIndex = 0; muzzleIndex < 6; muzzleIndex++) {
            double angle = firstAngle + muzzleIndex * Math.PI / 3.0;
            Vec3 muzzle = WeaponMount.transform(aimed, pose.bonePivot(weapon.muzzleBone(muzzleIndex)));
            Vec3 aimPoint = targetCenter.add(right.scale(Math.cos(angle) * radius))
                    .add(up.scale(Math.sin(angle) * radius));
            fireProjectile(weapon, target, muzzle, aimPoint, muzzleIndex);
        }
    }

    private void fireMissile(FlyingSaucerWeapon weapon, LivingEntity target, int shot, Vec3 muzzle) {
        // Missiles aim straight at the target centre; shot is passed only for the launch log.
        fireProjectile(weapon, target, muzzle, target.getBoundingBox().getCenter(), shot);
    }

    private void fireProjectile(FlyingSaucerWeapon weapon, LivingEntity target,
            Vec3 muzzle, Vec3 aimPoint, int shot) {
        // Each projectile flies from its own muzzle toward its own aim point, missiles at speed
        // 1.8 and bullets at 1.45, with no random spread.
        Vec3 direction = aimPoint.subtract(muzzle).normalize();
        MechProjectile projectile = new MechProjectile(
                ModEntities.MECH_PROJECTILE.get(),
                level(),
                this,
                weapon.isMissile(),
                !weapon.isMissile(),
                false,
                weapon.isMissile() ? 5.0F : 2.0F);
        projectile.setPos(muzzle.x, muzzle.y, muzzle.z);
        projectile.shoot(direction.x, direction.y, direction.z, weapon.isMissile() ? 1.8F : 1.45F, 0.0F);
        level().addFreshEntity(projectile);
        if (weapon.isMissile()) {
            LOGGER.debug("Saucer missile launch boss={} weapon={} shot={} bone={} spawn=({}, {}, {}) target=({}, {}, {})",
                    getId(), weapon, shot, weapon.muzzleBone(shot),
                    muzzle.x, muzzle.y, muzzle.z, target.getX(), target.getY(), target.getZ());
        }
    }

    private void updateLaser() {
        int tick = getLaserTick();
        // Idle: the cooldown counts down first, one per tick; then a laser starts only when no
        // summon, owed summon or skill is in the way and the saucer hovers in position above a
        // valid target.
        if (tick == 0) {
            if (laserCooldown > 0) {
                laserCooldown--;
                return;
            }
            if (getSummonTick() != 0 || pendingSummonKind() != SUMMON_NONE
                    || getSkillId() != SKILL_NONE) {
                return;
            }
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive() || !canTarget(target)) {
                return;
            }
            if (!isAboveLaserTarget(target)) {
                return;
            }
            entityData.set(DATA_LASER_TICK, 1);
            waveHits.clear();
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0F, 0.6F);
            LOGGER.debug("Saucer ground laser charging boss={} target={}", getId(), target.getId());
            return;
        }
        Vec3 origin = getLaserOrigin();
        // Every active tick casts straight down up to 64 blocks from the beam origin, stopping at
        // block colliders or any fluid; on a miss the impact is the ray's end.
        BlockHitResult hit = level().clip(new ClipContext(origin, origin.subtract(0.0, LASER_RANGE, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        Vec3 impact = hit.getLocation();
        entityData.set(DATA_LASER_IMPACT, new Vector3f((float) impact.x, (float) impact.y, (float) impact.z));
        // fireTick is negative during the 30-tick charge.
        int fireTick = tick - LASER_CHARGE_TICKS;
        if (fireTick == 0) {
            level().playSound(null, impact.x, impact.y, impact.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 5.0F, 0.55F);
            LOGGER.debug("Saucer ground laser fired boss={} impact=({}, {}, {})",
                    getId(), impact.x, impact.y, impact.z);
        }
        // Beam damage pulses every 5 firing ticks, 12 pulses from firing tick 0 to 55, on
        // everything in a square column from half a block under the impact up to the origin.
        if (fireTick >= 0 && fireTick < LASER_FIRE_TICKS && fireTick % 5 == 0) {
            AABB column = new AABB(origin.x - LASER_BEAM_RADIUS, impact.y - 0.5,
                    origin.z - LASER_BEAM_RADIUS, origin.x + LASER_BEAM_RADIUS, origin.y,
                    origin.z + LASER_BEAM_RADIUS);
            for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, column, this::canTarget)) {
                if (victim.hurt(damageSources().mobAttack(this), withPercentDamage(victim, LASER_BEAM_DAMAGE))) {
                    victim.igniteForSeconds(3.0F);
                }
            }
        }
        // Wave starts fall on firing ticks 0, 12, 24, 36 and 48, each with a blast whose pitch
        // rises from 0.5 to 0.74, and block dust when the block under the impact is not air.
        if (fireTick >= 0 && fireTick < LASER_FIRE_TICKS && fireTick % WAVE_INTERVAL == 0) {
            level().playSound(null, impact.x, impact.y, impact.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE,
                    2.2F, 0.5F + (fireTick / (float) LASER_FIRE_TICKS) * 0.3F);
            if (level() instanceof ServerLevel serverLevel) {
                BlockState ground = level().getBlockState(BlockPos.containing(impact.x, impact.y - 0.1, impact.z));
                if (!ground.isAir()) {
                    serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                            impact.x, impact.y + 0.1, impact.z, 24, 1.2, 0.1, 1.2, 0.25);
                }
            }
        }
        // Each wave is live for ages 1 to 29 and hits the ring between its previous and current
        // radius, widened 0.6 each way and within 2.5 blocks vertically. At age 15 that ring runs
        // from about 15.0 to 15.75 blocks.
        for (int wave = 0; wave < WAVE_COUNT; wave++) {
            int age = fireTick - wave * WAVE_INTERVAL;
            if (age < 1 || age >= WAVE_LIFETIME) {
                continue;
            }
            float inner = waveRadius(age - 1);
            float outer = waveRadius(age);
            AABB area = new AABB(impact, impact).inflate(outer + 0.5, 2.5, outer + 0.5);
            for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, area, this::canTarget)) {
                double dx = victim.getX() - impact.x;
                double dz = victim.getZ() - impact.z;
                double distance = Math.sqrt(dx * dx + dz * dz);
                long key = ((long) victim.getId() << 8) | wave;
                // waveHits.add is tested last, so a victim outside the ring on this tick is not
                // marked and can still be hit when the ring reaches it.
                if (distance < inner - 0.6 || distance > outer + 0.6 || Math.abs(victim.getY() - impact.y) > 2.5 || !waveHits.add(key)) {
                    continue;
                }
                if (victim.hurt(damageSources().mobAttack(this), withPercentDamage(victim, WAVE_DAMAGE))) {
                    // knockback is given the vector back toward the impact, which pushes the
                    // victim outward; hurtMarked makes the server send the new velocity.
                    victim.knockback(1.1, -dx, -dz);
                    victim.hurtMarked = true;
                }
            }
        }
        // Ends at laser tick 120 and rearms after 240 ticks times rage; with a rage factor of 0.6
        // that is 144.
        if (tick >= LASER_TOTAL_TICKS || !isAlive()) {
            entityData.set(DATA_LASER_TICK, 0);
            laserCooldown = Math.round(LASER_COOLDOWN * getRageCooldownFactor());
            waveHits.clear();
            LOGGER.debug("Saucer ground laser finished boss={}", getId());
            return;
        }
        entityData.set(DATA_LASER_TICK, tick + 1);
    }

    private int pendingSummonKind() {
        float ratio = 0.0F;
        if (getMaxHealth() > 0.0F) {
            ratio = getHealth() / getMaxHealth();
        }
        // The tank comes first: even below 25% with no tank yet, the tank is returned, and the
        // mech follows on a later check. Zero max health counts as ratio 0.
        if (ratio <= TANK_SUMMON_HEALTH_RATIO && !tankSummoned) {
            return SUMMON_TANK;
        }
        if (ratio <= MECH_SUMMON_HEALTH_RATIO && !mechSummoned) {
            return SUMMON_MECH;
        }
        return SUMMON_NONE;
    }

    private void updateSummon() {
        int tick = getSummonTick();
        if (isDeadOrDying()) {
            if (tick != 0) {
                entityData.set(DATA_SUMMON_TICK, 0);
                entityData.set(DATA_SUMMON_KIND, SUMMON_NONE);
            }
            return;
        }
        // A new beam needs a due kind and no active laser or skill; the point is chosen now and
        // kept for the whole beam.
        if (tick == 0) {
            int kind = pendingSummonKind();
            if (kind == SUMMON_NONE || getLaserTick() != 0 || getSkillId() != SKILL_NONE) {
                return;
            }
            Vec3 point = findSummonPoint();
            entityData.set(DATA_SUMMON_POINT, new Vector3f((float) point.x, (float) point.y, (float) point.z));
            entityData.set(DATA_SUMMON_KIND, kind);
            entityData.set(DATA_SUMMON_TICK, 1);
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 4.0F, 0.7F);
            LOGGER.debug("Saucer summon beam started boss={} kind={} point=({}, {}, {}) health={}/{}",
                    getId(), kind, point.x, point.y, point.z, getHealth(), getMaxHealth());
            return;
        }
        if (tick == SUMMON_CHARGE_TICKS) {
            Vec3 point = getSummonPoint();
            level().playSound(null, point.x, point.y, point.z,
                    SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0F, 1.4F);
        }
        // Spawning also sets that kind's summoned flag, so pendingSummonKind stops returning it.
        if (tick == SUMMON_SPAWN_TICK) {
            spawnReinforcement(getSummonKind(), getSummonPoint());
        }
        if (tick >= SUMMON_TOTAL_TICKS) {
            entityData.set(DATA_SUMMON_TICK, 0);
            entityData.set(DATA_SUMMON_KIND, SUMMON_NONE);
            LOGGER.debug("Saucer summon beam finished boss={}", getId());
            return;
        }
        entityData.set(DATA_SUMMON_TICK, tick + 1);
    }

    private Vec3 findSummonPoint() {
        // Prefers the ground under the beam origin within 64 blocks, then the target's feet, then
        // the saucer's own position.
        Vec3 origin = getLaserOrigin();
        BlockHitResult hit = level().clip(new ClipContext(origin, origin.subtract(0.0, LASER_RANGE, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        if (hit.getType() != HitResult.Type.MISS) {
            return hit.getLocation();
        }
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            return target.position();
        }
        return position();
    }

    private void spawnReinforcement(int kind, Vec3 point) {
        Mob mob;
        // Each flag is set before create, so a null result still uses up that summon.
        if (kind == SUMMON_TANK) {
            tankSummoned = true;
            mob = ModEntities.MECHANICAL_TANK.get().create(level());
        } else {
            mechSummoned = true;
            mob = ModEntities.HEAVY_MECH.get().create(level());
        }
        if (mob == null) {
            LOGGER.warn("Saucer summon failed to create entity boss={} kind={}", getId(), kind);
            return;
        }
        LivingEntity target = getTarget();
        float yaw = random.nextFloat() * 360.0F;
        if (target != null && target.isAlive()) {
            // Faces the target from the spawn point using yaw = atan2 in degrees − 90; with no
            // target the facing is random.
            yaw = (float) (Mth.atan2(target.getZ() - point.z, target.getX() - point.x) * Mth.RAD_TO_DEG) - 90.0F;
        }
        mob.moveTo(point.x, point.y, point.z, yaw, 0.0F);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
        mob.setPersistenceRequired();
        // The saucer's target is passed on only when isIgnoredByOtherMechs does not exclude it.
        if (target != null && target.isAlive() && !AnimatedHostileMob.isIgnoredByOtherMechs(target)) {
            mob.setTarget(target);
        }
        boolean added = level().addFreshEntity(mob);
        level().playSound(null, point.x, point.y, point.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 3.0F, 0.6F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    point.x, point.y + mob.getBbHeight() * 0.5, point.z,
                    16, mob.getBbWidth() * 0.4, mob.getBbHeight() * 0.4, mob.getBbWidth() * 0.4, 0.04);
        }
        LOGGER.info("Saucer summoned reinforcement boss={} kind={} entity={} added={} target={}",
                getId(), kind, mob.getId(), added, target == null ? -1 : target.getId());
    }

    public int getSummonTick() {
        return entityData.get(DATA_SUMMON_TICK);
    }

    public int getSummonKind() {
        return entityData.get(DATA_SUMMON_KIND);
    }

    public Vec3 getSummonPoint() {
        Vector3f point = entityData.get(DATA_SUMMON_POINT);
        return new Vec3(point.x, point.y, point.z);
    }

    public static float summonHeight(int kind) {
        if (kind == SUMMON_MECH) {
            return 3.6F;
        }
        return 2.8F;
    }

    public int getLaserTick() {
        return entityData.get(DATA_LASER_TICK);
    }

    public Vec3 getLaserImpact() {
        Vector3f impact = entityData.get(DATA_LASER_IMPACT);
        return new Vec3(impact.x, impact.y, impact.z);
    }

    public Vec3 getLaserOrigin() {
        return getLaserOrigin(position());
    }

    public Vec3 getLaserOrigin(Vec3 position) {
        // The beam_origin bone point is carried through the model transform built from the given
        // position and current body yaw, so the origin can be computed for positions other than
        // the current one.
        Matrix4d model = WeaponMount.modelToWorld(position, yBodyRot, getModelScale());
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        return WeaponMount.transform(model,
                pose.transformBonePoint("beam_origin", pose.bonePivot("beam_origin")));
    }

    private boolean isAboveLaserTarget(LivingEntity target) {
        // Example: a target at y 64 with height 1.8 puts the hover point at 76.9; the saucer's
        // centre must be within 3 of that height and within 2.5 blocks horizontally.
        double horizontal = Math.hypot(target.getX() - getX(), target.getZ() - getZ());
        double hoverY = target.getY() + target.getBbHeight() * 0.5 + 12.0;
        double verticalGap = Math.abs(hoverY - (getY() + getBbHeight() * 0.5));
        return horizontal <= LASER_ALIGN_DISTANCE && verticalGap <= LASER_ALIGN_HEIGHT;
    }

    public static float waveRadius(float age) {
        // Ease-out growth: radius = 21 × (1 − (1 − age/30)²), so age 1 gives about 1.38, age 15
        // gives 15.75 and ages from 30 on stay at 21.
        float progress = Mth.clamp(age / WAVE_LIFETIME, 0.0F, 1.0F);
        return WAVE_MAX_RADIUS * (1.0F - (1.0F - progress) * (1.0F - progress));
    }

    private void updateFlight() {
        int laserTick = getLaserTick();
        int skill = getSkillId();
        // Holds still while the laser fires, during a summon beam, through the halo sweep and
        // before gravity-well tick 20.
        if (laserTick > LASER_CHARGE_TICKS || getSummonTick() > 0 || skill == SKILL_HALO_SWEEP
                || (skill == SKILL_GRAVITY_WELL && getSkillTick() < GRAVITY_DROP_TICKS)) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            // With no target, drift slows by 8% per tick.
            setDeltaMovement(getDeltaMovement().scale(0.92));
            return;
        }
        Vec3 horizontal = new Vec3(target.getX() - getX(), 0.0, target.getZ() - getZ());
        double distance = horizontal.length();
        // Alignment takes over while a laser runs, or when one is ready and no summon or skill is
        // due; && binds tighter than || here.
        boolean alignForLaser = laserTick > 0 || laserCooldown <= 0 && pendingSummonKind() == SUMMON_NONE
                && skill == SKILL_NONE;
        Vec3 desired = Vec3.ZERO;
        if (alignForLaser) {
            if (distance > 0.4) {
                // Closing speed is 0.45 beyond 8 blocks, otherwise 0.14 per block capped at 0.36,
                // such as 0.28 at 2 blocks, with no push inside 0.4.
                double speed = distance > 8.0 ? 0.45 : Math.min(0.36, distance * 0.14);
                desired = horizontal.normalize().scale(speed);
            }
        } else if (distance > 34.0) {
            desired = horizontal.normalize().scale(0.28);
        } else if (distance < 14.0 && distance > 0.0001) {
            desired = horizontal.normalize().scale(-0.22);
        } else {
            double orbit = (getId() & 1) == 0 ? 1.0 : -1.0;
            desired = new Vec3(-horizontal.z, 0.0, horizontal.x).normalize().scale(0.055 * orbit);
        }
        // Height aims 12 blocks above the target's centre with gain 0.06: 10 blocks low gives 0.6,
        // clamped to 0.2, or to 0.32 while aligning.
        double targetY = target.getY() + target.getBbHeight() * 0.5 + 12.0;
        double verticalLimit = alignForLaser ? 0.32 : 0.2;
        double vertical = Mth.clamp((targetY - (getY() + getBbHeight() * 0.5)) * 0.06, -verticalLimit, verticalLimit);
        // Velocity moves 22% of the way to the desired one each tick, smoothing changes of
        // direction.
        Vec3 velocity = getDeltaMovement().lerp(new Vec3(desired.x, vertical, desired.z), 0.22);
        setDeltaMovement(velocity);
    }

    public float withPercentDamage(Entity victim, float damage) {
        // When the config enables it, non-player victims also lose a share of their max health.
        // Hits on a part entity are charged against its living parent; players, the boss itself
        // and non-living victims get the base damage.
        if (damage <= 0.0F || !MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_PERCENT_DAMAGE)) {
            return damage;
        }
        LivingEntity living = victim instanceof PartEntity<?> part && part.getParent() instanceof LivingEntity parent
                ? parent : victim instanceof LivingEntity direct ? direct : null;
        double attack = getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (living == null || living instanceof Player || living == this || attack <= 0.0) {
            return damage;
        }
        // The percent scales with base damage over attack damage. Example: attack 10, damage 8 and
        // a configured 0.05 per multiplier give 0.8 × 0.05 = 4%, so a victim with 200 max health
        // takes 8 + 8 = 16.
        double multiplier = damage / attack;
        double percent = MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_PERCENT_PER_MULTIPLIER) * multiplier;
        float bonus = (float) (living.getMaxHealth() * percent);
        LOGGER.debug("Saucer percent damage boss={} victim={} type={} baseDamage={} multiplier={} percent={} bonus={}",
                getId(), living.getId(), living.getType(), damage, multiplier, percent, bonus);
        return damage + bonus;
    }

    public int destroyedWeaponCount() {
        int destroyed = 0;
        for (int index = 0; index < FlyingSaucerWeapon.values().length; index++) {
            if (isWeaponDestroyed(index)) {
                destroyed++;
            }
        }
        return destroyed;
    }

    public float getRageCooldownFactor() {
        double reduction = MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_RAGE_REDUCTION);
        // Example: a reduction of 0.15 with two weapons destroyed gives 0.7; with four it would be
        // 0.4, which is also the floor.
        return Math.max(MIN_RAGE_COOLDOWN, 1.0F - (float) reduction * destroyedWeaponCount());
    }

    private float skillDamage(ModConfigSpec.DoubleValue multiplier) {
        // Skill damage follows attack damage; a multiplier of 1.5 with attack 10 gives 15.
        return (float) (getAttributeValue(Attributes.ATTACK_DAMAGE) * MechafaunaConfig.get(multiplier));
    }

    public int getSkillId() {
        return entityData.get(DATA_SKILL);
    }

    public int getSkillTick() {
        return entityData.get(DATA_SKILL_TICK);
    }

    public Vec3 getSkillPoint() {
        Vector3f point = entityData.get(DATA_SKILL_POINT);
        return new Vec3(point.x, point.y, point.z);
    }

    public Vec3 getSkillOrigin() {
        Vector3f point = entityData.get(DATA_SKILL_ORIGIN);
        return new Vec3(point.x, point.y, point.z);
    }

    public static int skillDuration(int skill) {
        // Gravity well lasts 20 + 70 + 22 = 112 ticks, while halo and plasma use fixed totals;
        // unknown ids last 0 ticks and end on their first tick.
        return switch (skill) {
            case SKILL_GRAVITY_WELL -> GRAVITY_DROP_TICKS + GRAVITY_PULL_TICKS + GRAVITY_AFTERMATH_TICKS;
            case SKILL_HALO_SWEEP -> 118;
            case SKILL_PLASMA_RAIN -> 79;
            default -> 0;
        };
    }

    public static float haloRadius(float fireTime) {
        // Linear growth from 3 to 22 over the 80 firing ticks; firing tick 40 gives 12.5.
        float progress = Mth.clamp(fireTime / HALO_FIRE_TICKS, 0.0F, 1.0F);
        return HALO_START_RADIUS + (HALO_END_RADIUS - HALO_START_RADIUS) * progress;
    }

    public static double haloAngle(float fireTime, int beam) {
        // Beams sit 60 degrees apart and turn together; negative times, during the charge, clamp
        // to zero so the beams hold their starting angles. Over 80 firing ticks they turn 3.6
        // radians.
        return beam * Math.PI * 2.0 / HALO_BEAMS + Math.max(0.0F, fireTime) * HALO_SPIN;
    }

    public static Vec3 haloGroundPoint(Vec3 center, float fireTime, int beam) {
        double angle = haloAngle(fireTime, beam);
        double radius = haloRadius(fireTime);
        return center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
    }

    public Vec3 snapToGround(Vec3 point, double above, double below) {
        // Casts from above the point to below it and takes the first block collider or fluid; a
        // miss leaves the point unchanged.
        BlockHitResult hit = level().clip(new ClipContext(
                point.add(0.0, above, 0.0), point.subtract(0.0, below, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        return hit.getType() == HitResult.Type.MISS ? point : hit.getLocation();
    }

    private void updateSkills() {
        int skill = getSkillId();
        if (isDeadOrDying()) {
            if (skill != SKILL_NONE) {
                endSkill(skill);
            }
            return;
        }
        if (skill != SKILL_NONE) {
            // The tick advances before the handler runs, so handlers see ticks from 1 and the
            // skill ends on the tick equal to its duration.
            int tick = getSkillTick() + 1;
            entityData.set(DATA_SKILL_TICK, tick);
            switch (skill) {
                case SKILL_GRAVITY_WELL -> tickGravityWell(tick);
                case SKILL_HALO_SWEEP -> tickHaloSweep(tick);
                case SKILL_PLASMA_RAIN -> tickPlasmaRain(tick, getTarget());
                default -> {
                }
            }
            if (tick >= skillDuration(skill)) {
                endSkill(skill);
            }
            return;
        }
        // Cooldowns and the interval count down only while no skill runs.
        for (int index = 0; index < skillCooldowns.length; index++) {
            if (skillCooldowns[index] > 0) {
                skillCooldowns[index]--;
            }
        }
        if (skillInterval > 0) {
            skillInterval--;
            return;
        }
        // An active laser, summon beam or owed summon blocks new skills.
        if (getLaserTick() != 0 || getSummonTick() != 0 || pendingSummonKind() != SUMMON_NONE) {
            return;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || !canTarget(target)) {
            return;
        }
        // Eligibility by horizontal distance: gravity well within 40 with line of sight, halo
        // within 20, plasma within 48, each also needing its config switch on and a zero cooldown;
        // one eligible skill is picked uniformly.
        double horizontal = Math.hypot(target.getX() - getX(), target.getZ() - getZ());
        List<Integer> options = new ArrayList<>();
        if (MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_GRAVITY_WELL) && skillCooldowns[SKILL_GRAVITY_WELL] == 0
                && horizontal <= 40.0 && hasLineOfSight(target)) {
            options.add(SKILL_GRAVITY_WELL);
        }
        if (MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_HALO_SWEEP) && skillCooldowns[SKILL_HALO_SWEEP] == 0
                && horizontal <= 20.0) {
            options.add(SKILL_HALO_SWEEP);
        }
        if (MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_PLASMA_RAIN) && skillCooldowns[SKILL_PLASMA_RAIN] == 0
                && horizontal <= 48.0) {
            options.add(SKILL_PLASMA_RAIN);
        }
        if (options.isEmpty()) {
            return;
        }
        startSkill(options.get(random.nextInt(options.size())), target);
    }

    private void startSkill(int skill, LivingEntity target) {
        float rage = getRageCooldownFactor();
        int cooldown = switch (skill) {
            case SKILL_GRAVITY_WELL -> MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_GRAVITY_WELL_COOLDOWN);
            case SKILL_HALO_SWEEP -> MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_HALO_SWEEP_COOLDOWN);
            default -> MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_PLASMA_RAIN_COOLDOWN);
        };
        // The cooldown is set at the start, the configured value times rage; for example 400 × 0.7
        // = 280 ticks.
        skillCooldowns[skill] = Math.round(cooldown * rage);
        Vec3 origin = getLaserOrigin();
        Vec3 point;
        // Skill point: for the gravity well 1 block above the target's centre, for the halo the
        // ground below the beam origin, for plasma the beam origin itself; the beam origin is
        // stored as the skill origin in every case.
        if (skill == SKILL_GRAVITY_WELL) {
            point = target.position().add(0.0, target.getBbHeight() * 0.5 + 1.0, 0.0);
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 4.0F, 0.5F);
        } else if (skill == SKILL_HALO_SWEEP) {
            point = snapToGround(origin, 0.0, LASER_RANGE);
            haloHitTicks.clear();
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0F, 1.5F);
        } else {
            point = origin;
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0F, 1.9F);
        }
        entityData.set(DATA_SKILL_ORIGIN, origin.toVector3f());
        entityData.set(DATA_SKILL_POINT, point.toVector3f());
        entityData.set(DATA_SKILL_TICK, 0);
        entityData.set(DATA_SKILL, skill);
        LOGGER.debug("Saucer skill started boss={} skill={} target={} destroyedWeapons={} rageFactor={} cooldown={}",
                getId(), skill, target.getId(), destroyedWeaponCount(), rage, skillCooldowns[skill]);
    }

    private void endSkill(int skill) {
        // Also reached from the crash cleanup and when dying, so skillInterval is reset then too.
        entityData.set(DATA_SKILL, SKILL_NONE);
        entityData.set(DATA_SKILL_TICK, 0);
        haloHitTicks.clear();
        skillInterval = Math.round(MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_SKILL_INTERVAL) * getRageCooldownFactor());
        LOGGER.debug("Saucer skill ended boss={} skill={} nextInterval={}",
                getId(), skill, skillInterval);
    }

    private void tickGravityWell(int tick) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 center = getSkillPoint();
        if (tick == GRAVITY_DROP_TICKS) {
            serverLevel.playSound(null, center.x, center.y, center.z,
                    SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.HOSTILE, 4.0F, 0.5F);
        }
        // Pull phase, ticks 20 to 89: charge climbs from 0 toward about 0.99, raising pull
        // strength from 60% to nearly 100%.
        if (tick >= GRAVITY_DROP_TICKS && tick < GRAVITY_COLLAPSE_TICK) {
            float charge = (tick - GRAVITY_DROP_TICKS) / (float) GRAVITY_PULL_TICKS;
            if (tick % 15 == 0) {
                serverLevel.playSound(null, center.x, center.y, center.z,
                        SoundEvents.PORTAL_AMBIENT, SoundSource.HOSTILE, 3.0F, 0.5F + charge);
            }
            if (tick % 2 == 0) {
                serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        center.x, center.y, center.z, 8, 4.0, 2.0, 4.0, 0.15);
            }
            // Core damage is 10% of the collapse damage, dealt every 10 ticks to victims within
            // 2.5 blocks: ticks 20, 30, ..., 80, seven hits at most.
            float coreDamage = skillDamage(MechafaunaConfig.FLYING_SAUCER_GRAVITY_WELL_MULTIPLIER) * 0.1F;
            int pulled = 0;
            for (LivingEntity victim : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    new AABB(center, center).inflate(GRAVITY_PULL_RADIUS), this::canTarget)) {
                Vec3 offset = center.subtract(victim.getBoundingBox().getCenter());
                double distance = offset.length();
                if (distance > GRAVITY_PULL_RADIUS || distance < 0.4) {
                    continue;
                }
                // Pull per tick is (0.045 + 0.09 × (1 − d/13)) × (0.6 + 0.4 × charge) × (1 −
                // knockback resistance); halfway out at half charge that is 0.09 × 0.8 = 0.072,
                // and vertical pull is cut to 60%.
                double resistance = 1.0 - Mth.clamp(victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 0.0, 1.0);
                double strength = (0.045 + 0.09 * (1.0 - distance / GRAVITY_PULL_RADIUS))
                        * (0.6 + 0.4 * charge) * resistance;
                Vec3 pull = offset.normalize().scale(strength);
                victim.setDeltaMovement(victim.getDeltaMovement().add(pull.x, pull.y * 0.6, pull.z));
                victim.hurtMarked = true;
                // Fall distance is zeroed on every tick a victim is pulled, so being lifted adds
                // no fall damage.
                victim.fallDistance = 0.0F;
                pulled++;
                if (distance <= GRAVITY_CORE_RADIUS && tick % 10 == 0) {
                    victim.hurt(damageSources().mobAttack(this), withPercentDamage(victim, coreDamage));
                }
            }
            if (tick % 20 == 0) {
                LOGGER.debug("Saucer gravity well pulling boss={} tick={} pulled={} charge={}",
                        getId(), tick, pulled, charge);
            }
        }
        // At the collapse, damage falls off linearly to 60% at the 7-block edge, so a victim 3.5
        // blocks out takes 80%, and successful hits knock victims outward.
        if (tick == GRAVITY_COLLAPSE_TICK) {
            float damage = skillDamage(MechafaunaConfig.FLYING_SAUCER_GRAVITY_WELL_MULTIPLIER);
            int hits = 0;
            for (LivingEntity victim : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    new AABB(center, center).inflate(GRAVITY_COLLAPSE_RADIUS), this::canTarget)) {
                double distance = victim.getBoundingBox().getCenter().distanceTo(center);
                if (distance > GRAVITY_COLLAPSE_RADIUS) {
                    continue;
                }
                double dx = victim.getX() - center.x;
                double dz = victim.getZ() - center.z;
                if (victim.hurt(damageSources().mobAttack(this),
                        withPercentDamage(victim, damage * (float) (1.0 - 0.4 * distance / GRAVITY_COLLAPSE_RADIUS)))) {
                    victim.knockback(1.5, -dx, -dz);
                    victim.hurtMarked = true;
                    hits++;
                }
            }
            serverLevel.sendParticles(new ExplosionParticleOptions(5.6F),
                    center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    center.x, center.y, center.z, 80, 0.5, 0.5, 0.5, 1.2);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 30, 0.3, 0.3, 0.3, 0.6);
            serverLevel.playSound(null, center.x, center.y, center.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 5.0F, 0.6F);
            serverLevel.playSound(null, center.x, center.y, center.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0F, 0.5F);
            LOGGER.debug("Saucer gravity well collapsed boss={} center={} damage={} hits={}",
                    getId(), center, damage, hits);
        }
    }

    private void tickHaloSweep(int tick) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // fire counts firing ticks; the sonic boom marks firing tick 0 and damage runs for firing
        // ticks 0 to 79.
        int fire = tick - HALO_CHARGE_TICKS;
        if (fire == 0) {
            serverLevel.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.0F, 1.6F);
        }
        if (fire < 0 || fire >= HALO_FIRE_TICKS) {
            return;
        }
        if (fire % 8 == 0) {
            serverLevel.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 4.0F, 1.7F);
        }
        Vec3 center = getSkillPoint();
        float radius = haloRadius(fire);
        float damage = skillDamage(MechafaunaConfig.FLYING_SAUCER_HALO_SWEEP_MULTIPLIER);
        // One candidate search per tick covers the whole ring, radius + 2.5 blocks out and 8
        // blocks up and down, and is reused for all six beams.
        List<LivingEntity> candidates = serverLevel.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius + HALO_HIT_RADIUS + 1.0, 8.0, radius + HALO_HIT_RADIUS + 1.0),
                this::canTarget);
        for (int beam = 0; beam < HALO_BEAMS; beam++) {
            // Each beam's ground point is snapped to a surface between 6 blocks above and 10 below
            // the ring height.
            Vec3 ground = snapToGround(haloGroundPoint(center, fire, beam), 6.0, 10.0);
            if (fire % 2 == 0) {
                serverLevel.sendParticles(ParticleTypes.FLAME,
                        ground.x, ground.y + 0.1, ground.z, 2, 0.4, 0.05, 0.4, 0.02);
            }
            for (LivingEntity victim : candidates) {
                double dx = victim.getX() - ground.x;
                double dz = victim.getZ() - ground.z;
                if (dx * dx + dz * dz > HALO_HIT_RADIUS * HALO_HIT_RADIUS
                        || Math.abs(victim.getY() - ground.y) > 3.0) {
                    continue;
                }
                // The hit timer is per victim, not per beam, so a victim under two beams at once
                // is hit once, and again only 10 ticks later; it is recorded only when hurt
                // succeeds.
                Integer last = haloHitTicks.get(victim.getId());
                if (last != null && tickCount - last < HALO_HIT_INTERVAL) {
                    continue;
                }
                if (victim.hurt(damageSources().mobAttack(this), withPercentDamage(victim, damage))) {
                    victim.igniteForSeconds(3.0F);
                    haloHitTicks.put(victim.getId(), tickCount);
                    LOGGER.debug("Saucer halo sweep hit boss={} victim={} beam={} radius={} damage={}",
                            getId(), victim.getId(), beam, radius, damage);
                }
            }
        }
    }

    private void tickPlasmaRain(int tick, LivingEntity target) {
        int shotTick = tick - PLASMA_CHARGE_TICKS;
        // Off-interval ticks, ticks past the ninth shot and a missing or dead target fire nothing,
        // and a skipped shot is not made up later, since the shot index comes from the tick.
        if (shotTick < 0 || shotTick % PLASMA_INTERVAL != 0 || shotTick / PLASMA_INTERVAL >= PLASMA_SHOTS
                || target == null || !target.isAlive()) {
            return;
        }
        int shot = shotTick / PLASMA_INTERVAL;
        Vec3 aim;
        // Every third shot leads the target's movement; the rest scatter around it.
        if (shot % 3 == 0) {
            // Lead is the target's horizontal movement over the last tick times 20, capped at 8
            // blocks: 0.3 per tick leads by 6, while 0.5 per tick would give 10 and is cut to 8.
            Vec3 velocity = new Vec3(target.getX() - target.xOld, 0.0, target.getZ() - target.zOld);
            Vec3 lead = velocity.scale(PLASMA_IMPACT_DELAY);
            if (lead.lengthSqr() > 64.0) {
                lead = lead.normalize().scale(8.0);
            }
            aim = target.position().add(lead);
        } else {
            // Scatter shots land 2.5 to 8 blocks from the target's feet in a random direction.
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = 2.5 + random.nextDouble() * 5.5;
            aim = target.position().add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
        }
        float damage = skillDamage(MechafaunaConfig.FLYING_SAUCER_PLASMA_RAIN_MULTIPLIER);
        MechStrikeZone.spawn(this, aim, 2, PLASMA_IMPACT_DELAY, 2.4F, damage, 0.6);
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.SHULKER_SHOOT, SoundSource.HOSTILE, 3.0F, 0.6F);
        LOGGER.debug("Saucer plasma rain shot boss={} shot={} aim={} damage={}",
                getId(), shot, aim, damage);
    }

    private void emitWreckageSmoke() {
        // Runs every fourth tick, alive or crashing; smoke rises a block above each destroyed
        // weapon part, with lava about one time in three.
        if (tickCount % 4 != 0 || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            if (isWeaponDestroyed(weapon.ordinal())) {
                SaucerDamagePart part = parts[WEAPON_PART_OFFSET + weapon.ordinal()];
                Vec3 position = part.position().add(0.0, 1.0, 0.0);
                serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                        position.x, position.y, position.z, 2, 0.4, 0.2, 0.4, 0.02);
                if (random.nextInt(3) == 0) {
                    serverLevel.sendParticles(ParticleTypes.LAVA,
                            position.x, position.y, position.z, 1, 0.3, 0.1, 0.3, 0.0);
                }
            }
        }
    }

    private void updatePartPositions() {
        // The body part sits at the hitbox centre. Each weapon part sits at the mean of that
        // weapon's six muzzle bone pivots, placed with the unaimed mount transform, so turret
        // turning does not move the weapon hitbox.
        Matrix4d model = WeaponMount.modelToWorld(position(), yBodyRot, getModelScale());
        parts[0].setPartPosition(getX(), getY() + BODY_CENTER_Y, getZ());
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            Matrix4d parent = pose.parentTransform(weapon.mount(), model, null, 0.0);
            Vec3 center = Vec3.ZERO;
            for (int muzzle = 0; muzzle < 6; muzzle++) {
                center = center.add(pose.bonePivot(weapon.muzzleBone(muzzle)));
            }
            Vec3 world = WeaponMount.transform(parent, center.scale(1.0 / 6.0));
            parts[WEAPON_PART_OFFSET + weapon.ordinal()].setPartPosition(world.x, world.y, world.z);
        }
    }

    private void clearWeaponTarget(int index) {
        // Drops the chosen target and any running burst; neither helper touches nextBurstTick,
        // which callers set themselves.
        weaponTargets[index] = null;
        cancelBurst(index);
    }

    private void cancelBurst(int index) {
        burstTargets[index] = null;
        burstStartTick[index] = 0;
        burstShotIndex[index] = 0;
        burstActive[index] = false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Weapon health is saved under each weapon's enum name, with the two summon flags
        // alongside.
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            tag.putFloat("WeaponHealth_" + weapon.name(), getWeaponHealth(weapon.ordinal()));
        }
        tag.putBoolean("TankSummoned", tankSummoned);
        tag.putBoolean("MechSummoned", mechSummoned);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Base data, including max health, loads first, because both the clamp and the default for
        // missing keys use the loaded max weapon health.
        super.readAdditionalSaveData(tag);
        float partMax = getWeaponMaxHealth();
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            String key = "WeaponHealth_" + weapon.name();
            float health = tag.contains(key) ? tag.getFloat(key) : partMax;
            entityData.set(DATA_PART_HEALTH.get(weapon.ordinal()), Mth.clamp(health, 0.0F, partMax));
        }
        // Missing flags read as false.
        tankSummoned = tag.getBoolean("TankSummoned");
        mechSummoned = tag.getBoolean("MechSummoned");
    }

    private void fillWeaponHealth() {
        float partMax = getWeaponMaxHealth();
        for (int index = 0; index < FlyingSaucerWeapon.values().length; index++) {
            entityData.set(DATA_PART_HEALTH.get(index), partMax);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Boss bar viewers follow the players tracking this entity, and all are dropped when it is
        // removed.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        bossEvent.removeAllPlayers();
    }

    @Override
    protected String getMovementAnimation() {
        // The base class's movement, idle and action animations and its action list are all left
        // empty; every attack runs from tick().
        return null;
    }

    @Override
    protected String getIdleAnimation() {
        return null;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of();
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        return List.of();
    }

    @Override
    public int getActionDuration(String action) {
        return 0;
    }

    @Override
    public int getActionCooldown(String action) {
        return 0;
    }

    @Override
    public double getCombatHoldDistance() {
        return 28.0;
    }

    @Override
    public double getChaseSpeed() {
        return 0.2;
    }

    private static final RawAnimation DEATH =
            RawAnimation.begin().thenPlay("animation.flying_saucer_boss.death");

    @Override
    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Plays the death animation while the boss is dying and stops otherwise, with no
        // transition ticks.
        AnimationController<FlyingSaucerBoss> death =
                new AnimationController<>(this, "death", 0, state -> {
                    if (isDeadOrDying()) {
                        state.setAnimation(DEATH);
                        return PlayState.CONTINUE;
                    }
                    return PlayState.STOP;
                });
        controllers.add(death);
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
    }

    @Override
    protected void tickDeath() {
        // Replaces the standard death countdown: the wreck stays for 100 ticks while the death
        // animation plays, then the server spawns the explosion and removes it; clients only count
        // and move parts.
        deathTime++;
        if (deathTime == 100) {
            if (level() instanceof ServerLevel serverLevel) {
                spawnFinalExplosion(serverLevel);
                remove(Entity.RemovalReason.KILLED);
            }
            return;
        }
        updatePartPositions();
    }

    private void spawnFinalExplosion(ServerLevel serverLevel) {
        // Sound and particles only; nothing is damaged and no blocks change.
        double x = getX();
        double y = getY() + 2.0;
        double z = getZ();
        serverLevel.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 8.0F, 0.55F);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 40, 3.0, 2.0, 3.0, 0.0);
        serverLevel.sendParticles(ParticleTypes.SMOKE, x, getY(), z, 120, 4.0, 2.0, 4.0, 0.08);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return super.getAnimatableInstanceCache();
    }
}
