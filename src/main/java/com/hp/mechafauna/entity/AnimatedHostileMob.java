package com.hp.mechafauna.entity;

import com.hp.mechafauna.entity.ai.CombatGoal;
import com.hp.mechafauna.entity.ai.CombatMoveControl;
import com.hp.mechafauna.registry.ModEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Base of every mech mob: a small combat action machine driven by {@link CombatGoal}, GeckoLib
 * controllers for movement and actions, and attack helpers that fire from posed weapon mounts.
 *
 * <p>An action runs on the server: {@link #beginAction} (tick 0) calls onActionStarted and triggers
 * the action's animation; each {@link #tickAction} counts the tick up from 1, calls onActionTick,
 * and then ends the action at its duration or, earlier, when shouldContinueAction says no (the
 * interrupted cooldown is then kept for CombatGoal). The running action and the combat target are
 * synced so renderers can read them.
 */
public abstract class AnimatedHostileMob extends Monster implements GeoEntity {
    /** Running action name; empty when idle. */
    private static final EntityDataAccessor<String> DATA_ACTION =
            SynchedEntityData.defineId(AnimatedHostileMob.class, EntityDataSerializers.STRING);
    /** Entity id of the combat target; -1 when none. */
    private static final EntityDataAccessor<Integer> DATA_COMBAT_TARGET =
            SynchedEntityData.defineId(AnimatedHostileMob.class, EntityDataSerializers.INT);
    /**
     * Used to register, trigger and stop action animations; all three uses must agree on this
     * name.
     */
    private static final String ACTION_CONTROLLER = "action";

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    private int actionTick;
    /**
     * -1 means no early-stop cooldown is pending. It is set only by an interrupted tickAction and
     * read once through consumeInterruptedActionCooldown.
     */
    private int interruptedActionCooldown = -1;

    protected AnimatedHostileMob(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // Every mech uses CombatMoveControl in place of the default move control.
        moveControl = new CombatMoveControl(this);
    }

    /**
     * The third value is armour; attack damage is added by the mobs that use it.
     */
    public static AttributeSupplier.Builder createAttributes(double maxHealth, double movementSpeed, double armor,
            double followRange, double knockbackResistance) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.MOVEMENT_SPEED, movementSpeed)
                .add(Attributes.ARMOR, armor)
                .add(Attributes.FOLLOW_RANGE, followRange)
                .add(Attributes.KNOCKBACK_RESISTANCE, knockbackResistance);
    }

    /**
     * Mechs leave each other alone: they do not retaliate against, target or splash another mech.
     * Null is not ignored.
     */
    public static boolean isIgnoredByOtherMechs(Entity entity) {
        return entity instanceof AnimatedHostileMob;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // An empty string marks idle; getActiveAction turns it into null for callers.
        builder.define(DATA_ACTION, "");
        // getCombatTarget treats any negative id as no target.
        builder.define(DATA_COMBAT_TARGET, -1);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CombatGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Retaliation skips hurts caused by another mech, so a stray splash does not start a fight
        // between mechs.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return !isIgnoredByOtherMechs(mob.getLastHurtByMob()) && super.canUse();
            }
        });
        // Only players are hunted by default; true means a player must be in sight to be picked.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        // Action state and the combat target are kept on the server; clients only read the synced
        // values.
        if (level().isClientSide) {
            return;
        }
        // A lost or dead target clears the synced combat target; a dead mob drops its action
        // without stopping animations, so a death animation on the action controller survives.
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            entityData.set(DATA_COMBAT_TARGET, -1);
        }
        if (isDeadOrDying() && isPerformingAction()) {
            clearAction();
        }
    }

    // ---- Action machine ----

    public void beginAction(String action, LivingEntity target) {
        // Synced first, so onActionStarted already sees this action as the active one.
        entityData.set(DATA_ACTION, action);
        // Clearing the pending cooldown keeps an earlier interruption from leaking into this
        // action.
        actionTick = 0;
        interruptedActionCooldown = -1;
        // An action with no mapped animation still runs; only the trigger is skipped.
        if (getActionAnimations().containsKey(action)) {
            triggerAnim(ACTION_CONTROLLER, action);
        }
        // Runs after the trigger, so the hook may cancel the action it was started for.
        onActionStarted(action, target);
    }

    /**
     * One action tick: count up, run the hook, then end at the duration or stop early.
     */
    public void tickAction(LivingEntity target) {
        String action = getActiveAction();
        if (action == null) {
            return;
        }
        // Ticks run from 1 up to the duration. With duration 20 the hook sees ticks 1 to 20 and
        // the action clears after tick 20; a duration of 0 or less ends after the first tick.
        actionTick++;
        onActionTick(action, actionTick, target);
        // The hook may have cancelled the action itself.
        if (!action.equals(getActiveAction())) {
            return;
        }
        // The duration check comes first, so an action that finishes never leaves an interrupted
        // cooldown.
        if (actionTick >= getActionDuration(action)) {
            clearAction();
        } else if (!shouldContinueAction(action, actionTick, target)) {
            // Stored before clearing; -1 from the hook means CombatGoal keeps the full cooldown.
            interruptedActionCooldown = getInterruptedActionCooldown(action, actionTick);
            // Only an early stop cuts the animation; a completed action lets its animation play
            // out.
            stopTriggeredAnimation(ACTION_CONTROLLER, action);
            clearAction();
        }
    }

    /**
     * Stops the animation but records no interrupted cooldown; does nothing when idle.
     */
    public void cancelAction() {
        String action = getActiveAction();
        if (action != null) {
            stopTriggeredAnimation(ACTION_CONTROLLER, action);
            clearAction();
        }
    }

    /**
     * Leaves the animation and any pending interrupted cooldown alone; callers stop the animation
     * themselves when needed.
     */
    private void clearAction() {
        entityData.set(DATA_ACTION, "");
        actionTick = 0;
    }

    public boolean isPerformingAction() {
        return !entityData.get(DATA_ACTION).isEmpty();
    }

    /** The running action's name, or null. */
    public String getActiveAction() {
        String action = entityData.get(DATA_ACTION);
        return action.isEmpty() ? null : action;
    }

    /**
     * The cooldown left by the last early stop, once; -1 when there is none.
     */
    public int consumeInterruptedActionCooldown() {
        int cooldown = interruptedActionCooldown;
        interruptedActionCooldown = -1;
        return cooldown;
    }

    /**
     * Records the combat target for renderers and turns the body toward it, at most
     * getCombatTurnSpeed degrees a tick.
     */
    public void updateCombatAim() {
        LivingEntity target = getTarget();
        if (target == null) {
            return;
        }
        // Set before the distance check, so the synced target updates even when the mob stands
        // right on it.
        entityData.set(DATA_COMBAT_TARGET, target.getId());
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Within 0.01 blocks horizontally the angle is undefined, so the yaw is left as it is.
        if (dx * dx + dz * dz < 1.0E-4) {
            return;
        }
        // atan2 is measured from +X; minus 90 gives the yaw that faces the target.
        float wanted = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // Example: from yaw 0 toward a wanted 90 at 20 degrees a tick, the yaw goes 20, 40, 60, 80
        // and reaches 90 on the fifth tick.
        float yaw = Mth.approachDegrees(getYRot(), wanted, getCombatTurnSpeed());
        setYRot(yaw);
        // Body yaw is set as well because fire and modelToWorld pose weapons from yBodyRot.
        yBodyRot = yaw;
    }

    public LivingEntity getCombatTarget() {
        int id = entityData.get(DATA_COMBAT_TARGET);
        // Works on both sides: resolves the synced id in this level and returns null for a
        // missing, non-living or dead entity.
        return id >= 0 && level().getEntity(id) instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    public boolean hasCombatTarget() {
        return getCombatTarget() != null;
    }

    // ---- Hooks ----

    protected abstract String getMovementAnimation();

    /** Looped while standing; null stops the movement controller. */
    protected String getIdleAnimation() {
        return null;
    }

    /** Action name to animation name; each becomes a triggerable animation. */
    protected abstract Map<String, String> getActionAnimations();

    /** Candidates in priority order; the first one off cooldown starts. */
    public abstract List<String> getAvailableActions(LivingEntity target, double distanceSquared);

    public abstract int getActionDuration(String action);

    public abstract int getActionCooldown(String action);

    /**
     * The default stops an action once its target dies; target must not be null here.
     */
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        return target.isAlive();
    }

    public boolean canMoveDuringAction(String action) {
        return false;
    }

    /** Cooldown after an early stop; -1 keeps the full cooldown. */
    protected int getInterruptedActionCooldown(String action, int actionTick) {
        return -1;
    }

    /**
     * Blend ticks of the action controller, read in registerControllers.
     */
    protected int getActionTransitionTicks() {
        return 4;
    }

    public abstract double getCombatHoldDistance();

    /** Closer than this the mob backs off; 0 never retreats. */
    public double getCombatRetreatDistance() {
        return 0.0;
    }

    public abstract double getChaseSpeed();

    /** Degrees per tick. */
    protected float getCombatTurnSpeed() {
        return 20.0F;
    }

    protected abstract void onActionStarted(String action, LivingEntity target);

    protected abstract void onActionTick(String action, int actionTick, LivingEntity target);

    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    /** Scale the renderer draws the model at; weapon poses use it. */
    public double getModelScale() {
        return getScale();
    }

    // ---- GeckoLib ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A limb swing above 0.05 counts as moving. A dying mob stops this controller.
        controllers.add(new AnimationController<>(this, "movement", 4, state -> {
            String animation = state.getLimbSwingAmount() > 0.05F ? getMovementAnimation() : getIdleAnimation();
            if (animation == null || isDeadOrDying()) {
                return PlayState.STOP;
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
        }));
        // Plays only what beginAction (or a mob) triggers.
        AnimationController<AnimatedHostileMob> actions =
                new AnimationController<>(this, ACTION_CONTROLLER, getActionTransitionTicks(), state -> PlayState.STOP);
        // Each action name is also its trigger name, which is why beginAction triggers by action
        // name.
        getActionAnimations().forEach((action, animation) ->
                actions.triggerableAnim(action, RawAnimation.begin().thenPlay(animation)));
        controllers.add(actions);
        // Subclass controllers are added after the movement and action controllers.
        addExtraControllers(controllers);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    // ---- Attacks ----

    /**
     * Melee hit: lands only on a living target within reach and in sight.
     */
    protected boolean damageTarget(LivingEntity target, float damage, double maxDistanceSquared) {
        // The line of sight ray trace runs last, after the cheaper checks. The result is whether
        // the hurt landed.
        if (target == null || !target.isAlive() || distanceToSqr(target) > maxDistanceSquared || !hasLineOfSight(target)) {
            return false;
        }
        return target.hurt(damageSources().mobAttack(this), damage);
    }

    /**
     * Hurts everything within a horizontal radius and pushes it away, sparing mechs and allies.
     */
    protected void damageNearby(double radius, float damage, double knockback) {
        // The box grows on every axis, so radius also bounds height; the loop then trims to a
        // horizontal circle.
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                entity -> entity != this && entity.isAlive() && !isIgnoredByOtherMechs(entity) && !isAlliedTo(entity))) {
            double dx = victim.getX() - getX();
            double dz = victim.getZ() - getZ();
            // Example: with radius 3 a victim at dx 2, dz 2.5 is spared, since 4 + 6.25 = 10.25 is
            // more than 9.
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            if (victim.hurt(damageSources().mobAttack(this), damage)) {
                // Knockback is applied only when the hurt lands. knockback pushes opposite to the
                // vector it is given, so -dx, -dz sends the victim away from the mob.
                victim.knockback(knockback, -dx, -dz);
            }
        }
    }

    /** Shell or missile from the mount's muzzle point toward the target's centre. */
    protected void launchProjectile(LivingEntity target, WeaponMount mount, Vec3 muzzle, boolean missile, boolean tracer,
            double speed, float damage) {
        fire(target, mount, muzzle, target.getBoundingBox().getCenter(), missile, tracer, speed, damage, false);
    }

    /** Cyan laser tracer toward the target's centre. */
    protected void launchCyanLaser(LivingEntity target, WeaponMount mount, Vec3 muzzle, double speed, float damage) {
        launchCyanLaser(target, mount, muzzle, target.getBoundingBox().getCenter(), speed, damage, false);
    }

    protected void launchCyanLaser(LivingEntity target, WeaponMount mount, Vec3 muzzle, Vec3 aimPoint, double speed,
            float damage) {
        launchCyanLaser(target, mount, muzzle, aimPoint, speed, damage, false);
    }

    /**
     * bypassHurtCooldown gives the tracer the military drone damage type, which ignores the
     * target's hurt cooldown.
     */
    protected void launchCyanLaser(LivingEntity target, WeaponMount mount, Vec3 muzzle, Vec3 aimPoint, double speed,
            float damage, boolean bypassHurtCooldown) {
        fire(target, mount, muzzle, aimPoint, false, true, speed, damage, bypassHurtCooldown);
    }

    /**
     * The mount is turned onto the target as MechModel draws it, the muzzle point (model units) is
     * posed with the running action's animation, and the round flies from there to aimPoint.
     */
    private void fire(LivingEntity target, WeaponMount mount, Vec3 muzzle, Vec3 aimPoint, boolean missile, boolean tracer,
            double speed, float damage, boolean bypassHurtCooldown) {
        String action = getActiveAction();
        // No running action, or one without a mapped animation, passes a null animation to the
        // pose.
        String animation = action == null ? null : getActionAnimations().get(action);
        // Action ticks to animation seconds at 20 ticks a second: tick 30 samples the animation at
        // 1.5 s.
        double seconds = actionTick / 20.0;
        WeaponPose pose = WeaponPose.forModel(mount.model());
        Matrix4d parent = pose.parentTransform(mount, WeaponMount.modelToWorld(position(), yBodyRot, getModelScale()),
                animation, seconds);
        // The mount always turns toward the target's centre; only the flight direction uses
        // aimPoint.
        Vec3 start = mount.aim(parent, target.getBoundingBox().getCenter())
                .muzzle(pose.muzzle(mount, muzzle, animation, seconds));
        Vec3 direction = aimPoint.subtract(start);
        MechProjectile projectile = new MechProjectile(ModEntities.MECH_PROJECTILE.get(), level(), this, missile, tracer, damage);
        projectile.setBypassHurtCooldown(bypassHurtCooldown);
        projectile.setPos(start.x, start.y, start.z);
        // shoot normalises the direction and applies speed; zero inaccuracy keeps the round on the
        // line to aimPoint.
        projectile.shoot(direction.x, direction.y, direction.z, (float) speed, 0.0F);
        level().addFreshEntity(projectile);
    }
}
