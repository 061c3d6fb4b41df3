/*
 * A melee mech that bites, then blows itself up once primed: by a second landed bite, by flint and
 * steel, or, when thrown from an item, by touching an enemy, colliding or flying too long.
 * primeForDetonation sets health to zero, so the overridden tickDeath then runs the sequence. It
 * walks toward the target, plays the explode animation, primes nearby spiders and crawlers at tick
 * 31 and explodes, then removes itself at tick 40. summonerUUID and playerSummon decide alliances,
 * targets and who the blast spares. launchFromItem turns the AI off so that travel and tick fly it
 * as a projectile.
 */
package com.hp.mechafauna.entity;

import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class MechanicalSpider extends MechanicalMob {
    private static final String BITE = "bite";
    private static final String DEATH = "overload";
    private static final int BITE_DURATION_TICKS = 20;
    /**
     * The bite deals its damage at tick 10 of its 20 ticks; interrupting it before then gives the
     * shorter 6 tick cooldown.
     */
    private static final int BITE_HIT_TICK = 10;
    private static final int DEATH_ANIMATION_TICKS = 40;
    /**
     * The death sequence explodes at deathTime 31 and removes the entity at deathTime 40.
     */
    private static final int DEATH_EXPLOSION_TICK = 31;
    private static final int DEATH_CLEANUP_TICKS = DEATH_ANIMATION_TICKS;
    private static final int THROWN_DETONATION_TIMEOUT_TICKS = 40;
    private static final float EXPLOSION_RADIUS = 3.0F;
    private static final float THROWN_EXPLOSION_RADIUS = 3.0F;
    // Thrown spiders explode 50% harder than normal.
    private static final float THROWN_EXPLOSION_DAMAGE_MULTIPLIER = 1.5F;
    private static final double KNOCKBACK_RESISTANCE = 0.20D;
    private static final double CHAIN_TRIGGER_RADIUS = 5.0D;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by every thrown spider, so it spares all players, not only the thrower, from damage
     * and knockback, while other entities take the normal amount times 1.5.
     */
    private static final ExplosionDamageCalculator THROWN_EXPLOSION_DAMAGE_CALCULATOR = new ExplosionDamageCalculator() {
        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            if (entity instanceof Player) {
                LOGGER.debug("Thrown mechanical spider explosion excluded player damage target={}", entity.getId());
                return false;
            }

            return super.shouldDamageEntity(explosion, entity);
        }

        @Override
        public float getKnockbackMultiplier(Entity entity) {
            return entity instanceof Player ? 0.0F : super.getKnockbackMultiplier(entity);
        }

        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity) {
            return super.getEntityDamageAmount(explosion, entity) * THROWN_EXPLOSION_DAMAGE_MULTIPLIER;
        }
    };

    /**
     * tickDeath keeps running every tick after tick 31, so this flag is what limits the blast and
     * chain priming to one.
     */
    private boolean overloadExplosionTriggered;
    /**
     * Counts landed bites; it is never reset and not written to the save tag.
     */
    private int successfulBites;
    private boolean selfDestructing;
    /**
     * Kept in memory only, so after a reload the dying spider no longer steers toward anyone.
     */
    private LivingEntity overloadTarget;
    private UUID summonerUUID;
    private boolean playerSummon;
    /**
     * -1 means no time limit; a positive value counts down once per server tick, and the spider is
     * discarded when it reaches zero.
     */
    private int supportTicks = -1;
    private boolean thrownItemSpider;
    /**
     * Server ticks of flight so far, checked against the 40 tick timeout.
     */
    private int thrownItemTicks;

    public MechanicalSpider(EntityType<? extends MechanicalSpider> type, Level level) {
        super(type, level);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("ThrownItemSpider", thrownItemSpider);
        tag.putInt("ThrownItemTicks", thrownItemTicks);
        if (summonerUUID != null) {
            tag.putUUID("Summoner", summonerUUID);
            tag.putBoolean("PlayerSummon", playerSummon);
        }
        // Only a running countdown is saved; a missing key reads back as -1.
        if (supportTicks > 0) {
            tag.putInt("SupportTicks", supportTicks);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.thrownItemSpider = tag.getBoolean("ThrownItemSpider");
        this.thrownItemTicks = tag.getInt("ThrownItemTicks");
        summonerUUID = tag.hasUUID("Summoner") ? tag.getUUID("Summoner") : null;
        // A tag with a Summoner but no PlayerSummon key counts as a player summon; without a
        // summoner the flag is always false.
        playerSummon = summonerUUID != null && (!tag.contains("PlayerSummon") || tag.getBoolean("PlayerSummon"));
        supportTicks = tag.contains("SupportTicks") ? tag.getInt("SupportTicks") : -1;
    }

    /**
     * Disabling AI hands movement to the projectile branch of travel, and tick then counts flight
     * ticks and checks for hits.
     */
    public void launchFromItem(UUID summonerUUID, Vec3 velocity) {
        this.summonerUUID = summonerUUID;
        playerSummon = summonerUUID != null;
        thrownItemSpider = true;
        thrownItemTicks = 0;
        setNoAi(true);
        setDeltaMovement(velocity);
        LOGGER.debug(
                "Mechanical spider item launch entity={} summoner={} position={} velocity={}",
                getId(),
                summonerUUID,
                position(),
                velocity
        );
    }

    @Override
    public void travel(Vec3 input) {
        if (thrownItemSpider && !selfDestructing) {
            if (!level().isClientSide && thrownItemTicks == 0) {
                LOGGER.debug(
                        "Mechanical spider item flight started entity={} position={} velocity={} gravity={}",
                        getId(),
                        position(),
                        getDeltaMovement(),
                        getGravity()
                );
            }
            // Simple projectile flight: move, then apply drag and gravity.
            move(MoverType.SELF, getDeltaMovement());
            Vec3 velocity = getDeltaMovement();
            // Each tick keeps 91% of the horizontal speed and 98% of the vertical speed after
            // gravity; for example, vy 0.5 with a gravity of 0.08 becomes (0.5 - 0.08) × 0.98 =
            // 0.4116.
            setDeltaMovement(velocity.x * 0.91D, (velocity.y - getGravity()) * 0.98D, velocity.z * 0.91D);
            return;
        }
        super.travel(input);
    }

    /**
     * Marking it persistent stops natural despawning, so the countdown alone decides when it
     * leaves.
     */
    public void limitLife(int ticks) {
        supportTicks = ticks;
        setPersistenceRequired();
    }

    @Override
    public void tick() {
        // Runs before super.tick, so limitLife(1) discards the spider on its next server tick
        // without running any other tick logic.
        if (!level().isClientSide && supportTicks > 0) {
            supportTicks--;
            if (supportTicks == 0) {
                discard();
                return;
            }
        }

        // Recorded before super.tick moves the spider, so the sweep below covers this tick's whole
        // path.
        double previousX = getX();
        double previousY = getY();
        double previousZ = getZ();

        super.tick();

        // Flight and hit checks run only on the server, and they stop once the spider is primed or
        // dying.
        if (level().isClientSide || !thrownItemSpider || selfDestructing || isDeadOrDying()) {
            return;
        }

        thrownItemTicks++;

        // Moves the current box back to last tick's position and takes the union with the current
        // box, padded by 0.05, so a fast spider cannot pass through a target between two ticks.
        AABB sweptBounds = getBoundingBox()
                .move(previousX - getX(), previousY - getY(), previousZ - getZ())
                .minmax(getBoundingBox())
                .inflate(0.05D);
        // Only living enemies count, excluding ones other mechs ignore and the summoner itself;
        // the nearest one is chosen.
        LivingEntity target = level().getEntitiesOfClass(
                        LivingEntity.class,
                        sweptBounds,
                        living -> living != this
                                && living.isAlive()
                                && living instanceof Enemy
                                && !AnimatedHostileMob.isIgnoredByOtherMechs(living)
                                && (summonerUUID == null || !summonerUUID.equals(living.getUUID())))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);

        if (target != null) {
            setTarget(target);
            primeForDetonation(target);
            return;
        }

        // With no hit, landing, bumping into a block or reaching 40 ticks detonates it; a null
        // target makes primeForDetonation fall back to getTarget().
        if (onGround() || horizontalCollision || verticalCollision || thrownItemTicks >= THROWN_DETONATION_TIMEOUT_TICKS) {
            primeForDetonation(getTarget());
        }
    }

    public void setSummonerUUID(UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
        playerSummon = summonerUUID != null;
    }

    /**
     * Allied with that summoner like a player summon, but playerSummon stays false, so canAttack
     * and the extra target goal treat it as unsummoned.
     */
    public void setMechSummoner(UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
        playerSummon = false;
    }

    public UUID getSummonerUUID() {
        return summonerUUID;
    }

    /**
     * Returns null for mech summons even though summonerUUID is set.
     */
    public UUID getPlayerSummoner() {
        return playerSummon ? summonerUUID : null;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Player summons also hunt animated hostile mobs for which playerSummonOwner returns null;
        // the predicate reads playerSummon at search time, so later changes apply.
        targetSelector.addGoal(
                3,
                new NearestAttackableTargetGoal<>(
                        this,
                        AnimatedHostileMob.class,
                        10,
                        true,
                        false,
                        target -> playerSummon && playerSummonOwner(target) == null
                )
        );
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Allied with its summoner and with whatever samePlayerSummon accepts, in addition to the
        // base alliances.
        return (summonerUUID != null && (summonerUUID.equals(entity.getUUID()) || samePlayerSummon(this, entity)))
                || super.isAlliedTo(entity);
    }

    public boolean isSummonedBy(UUID playerId) {
        return playerId != null && playerId.equals(summonerUUID);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // A player summon only attacks enemy non-players it is not allied with.
        if (playerSummon && (target instanceof Player || !(target instanceof Enemy) || isAlliedTo(target))) {
            return false;
        }
        return super.canAttack(target);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.FLINT_AND_STEEL)) {
            return super.mobInteract(player, hand);
        }

        // The sound plays on both sides, but priming happens only on the server, and the tool
        // loses durability only when priming actually started; either way the interaction reports
        // success.
        if (!selfDestructing && !isDeadOrDying()) {
            level().playSound(
                    player,
                    getX(),
                    getY(),
                    getZ(),
                    SoundEvents.FLINTANDSTEEL_USE,
                    getSoundSource(),
                    1.0F,
                    random.nextFloat() * 0.4F + 0.8F
            );
            if (!level().isClientSide && primeForDetonation(player)) {
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(20.0D, 0.31D, 2.0D, 26.0D, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected String getMovementAnimation() {
        return "animation.mechanical_spider.walk";
    }

    @Override
    protected String getIdleAnimation() {
        return "animation.mechanical_spider.idle";
    }

    @Override
    protected boolean shouldContinueAction(String actionName, int actionTick, LivingEntity target) {
        // Continuing allows 2.8 blocks (7.84 squared), a little more than the 2.5 block start
        // range, so a small step back by the target does not cancel the bite.
        return BITE.equals(actionName)
                && target.isAlive()
                && hasLineOfSight(target)
                && distanceToSqr(target) <= 2.8D * 2.8D;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(
                BITE, "animation.mechanical_spider.attack",
                DEATH, "animation.mechanical_spider.explode"
        );
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSqr) {
        return distanceSqr <= 2.5D * 2.5D ? List.of(BITE) : List.of();
    }

    @Override
    public int getActionDuration(String actionName) {
        // Every action, including the death animation name, gets the bite's 20 ticks.
        return BITE_DURATION_TICKS;
    }

    @Override
    protected int getInterruptedActionCooldown(String actionName, int actionTick) {
        return actionTick < BITE_HIT_TICK ? 6 : -1;
    }

    @Override
    public boolean canMoveDuringAction(String actionName) {
        return BITE.equals(actionName);
    }

    @Override
    public int getActionCooldown(String actionName) {
        return 27;
    }

    @Override
    public double getCombatHoldDistance() {
        return 1.8D;
    }

    @Override
    public double getChaseSpeed() {
        return 1.08D;
    }

    @Override
    protected void onActionStarted(String actionName, LivingEntity target) {
    }

    @Override
    protected void onActionTick(String actionName, int actionTick, LivingEntity target) {
        // damageTarget reports whether the tick 10 hit landed, checking within 2.8 blocks; the
        // second landed bite primes the spider.
        if (BITE.equals(actionName) && actionTick == BITE_HIT_TICK && damageTarget(target, 2.5F, 2.8D * 2.8D)) {
            successfulBites++;
            if (successfulBites >= 2) {
                primeForDetonation(target);
            }
        }
    }

    /**
     * Returns true only when priming starts, and only on the server for a spider that is not
     * already primed, dying or removed; setting health to zero hands control to tickDeath.
     */
    public boolean primeForDetonation(LivingEntity target) {
        if (level().isClientSide || selfDestructing || isDeadOrDying() || isRemoved()) {
            return false;
        }
        selfDestructing = true;
        // A null or dead target falls back to the spider's current target, which may also be null.
        overloadTarget = target != null && target.isAlive() ? target : getTarget();
        playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.65F);
        gameEvent(GameEvent.PRIME_FUSE);
        setHealth(0.0F);
        LOGGER.debug(
                "Mechanical spider detonation primed entity={} target={}",
                getId(),
                overloadTarget == null ? -1 : overloadTarget.getId()
        );
        return true;
    }

    /**
     * Returns null when there is no summoner; otherwise it spares the summoner and
     * samePlayerSummon matches from damage and knockback, using a copy of the UUID taken now.
     */
    private ExplosionDamageCalculator summonerExplosionCalculator() {
        if (summonerUUID == null) {
            return null;
        }
        UUID summoner = summonerUUID;
        return new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return !summoner.equals(entity.getUUID())
                        && !samePlayerSummon(MechanicalSpider.this, entity)
                        && super.shouldDamageEntity(explosion, entity);
            }

            @Override
            public float getKnockbackMultiplier(Entity entity) {
                return summoner.equals(entity.getUUID()) || samePlayerSummon(MechanicalSpider.this, entity)
                        ? 0.0F
                        : super.getKnockbackMultiplier(entity);
            }
        };
    }

    @Override
    protected void tickDeath() {
        // The base death handling is replaced, so this method alone ends the entity's life;
        // deathTime counts up on both sides.
        ++this.deathTime;
        if (!level().isClientSide && selfDestructing && overloadTarget != null && overloadTarget.isAlive()) {
            // While primed, it steps 0.12 blocks per tick toward the target on the horizontal
            // plane, skipping the step when the target is almost straight above or below, where
            // the offset cannot be normalized.
            Vec3 delta = overloadTarget.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
            if (delta.lengthSqr() > 1.0E-6D) {
                Vec3 direction = delta.normalize();
                // Converts the direction to yaw; a target due +z gives atan2(1, 0) = 90°, minus 90
                // gives yaw 0.
                float yaw = (float) (Math.atan2(direction.z, direction.x) * (180.0D / Math.PI)) - 90.0F;
                setYRot(yaw);
                setYBodyRot(yaw);
                setYHeadRot(yaw);
                move(MoverType.SELF, direction.scale(0.12D));
            }
        }
        // Fires once at deathTime 1 for any death, not only a primed one.
        if (this.deathTime == 1 && !level().isClientSide) {
            LOGGER.debug(
                    "Mechanical spider death animation triggered entity={} selfDestructing={} animation=animation.mechanical_spider.explode",
                    getId(),
                    selfDestructing
            );
            triggerAnim("action", DEATH);
        }
        if (!level().isClientSide && !overloadExplosionTriggered && this.deathTime >= DEATH_EXPLOSION_TICK) {
            overloadExplosionTriggered = true;
            // The box search is inflated by 5 and then trimmed to a true 5 block radius by this
            // squared distance (25).
            double maxDist = CHAIN_TRIGGER_RADIUS * CHAIN_TRIGGER_RADIUS;
            for (AnimatedHostileMob mob : level().getEntitiesOfClass(AnimatedHostileMob.class,
                    getBoundingBox().inflate(CHAIN_TRIGGER_RADIUS))) {
                if (mob == this || mob.distanceToSqr(this) > maxDist) {
                    continue;
                }
                // Spiders of a different player summon are primed toward the same target, and
                // crawlers always are, so blasts spread; other mechs are left alone.
                if (mob instanceof MechanicalSpider spider) {
                    if (!samePlayerSummon(this, spider)) {
                        spider.primeForDetonation(overloadTarget);
                    }
                } else if (mob instanceof FlameCrawler crawler) {
                    crawler.primeForDetonation(overloadTarget);
                }
            }
            float explosionRadius = thrownItemSpider
                    ? THROWN_EXPLOSION_RADIUS
                    : EXPLOSION_RADIUS;
            // Thrown spiders use the shared player-sparing calculator; others use the summoner
            // calculator, which is null without a summoner.
            ExplosionDamageCalculator explosionCalculator = thrownItemSpider
                    ? THROWN_EXPLOSION_DAMAGE_CALCULATOR
                    : summonerExplosionCalculator();
            if (thrownItemSpider) {
                LOGGER.debug(
                        "Thrown mechanical spider detonating entity={} radius={} rangeMultiplier=1.0 damageMultiplier={}",
                        getId(),
                        explosionRadius,
                        THROWN_EXPLOSION_DAMAGE_MULTIPLIER
                );
            }
            // Centered 0.3 blocks above the spider's feet with radius 3.
            ExplosionEffects.explode(
                    level(),
                    this,
                    null,
                    explosionCalculator,
                    getX(),
                    getY() + 0.3D,
                    getZ(),
                    explosionRadius
            );
        }

        // At deathTime 40 it sends entity event 60 to clients and removes itself as killed, which
        // also stops further tickDeath calls.
        if (this.deathTime >= DEATH_CLEANUP_TICKS && !level().isClientSide && !isRemoved()) {
            LOGGER.debug(
                    "Mechanical spider death animation cleanup entity={} deathTime={} animationLengthTicks={}",
                    getId(),
                    deathTime,
                    DEATH_CLEANUP_TICKS
            );
            level().broadcastEntityEvent(this, (byte) 60);
            remove(Entity.RemovalReason.KILLED);
        }
    }
}
