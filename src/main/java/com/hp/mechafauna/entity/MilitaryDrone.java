/*
 * A flying drone that follows a player owner, picks monster targets around that owner and fires
 * six-barrel laser volleys through the shared combat action system. Server ticks run the optional
 * life countdown, the long-range recall teleport and the idle heading match; GuardTargetGoal feeds
 * targets that CombatGoal then acts on through the action hooks below. EscortGoal moves the drone
 * only while no target is set. The owner is a synced UUID, so both sides can answer ownership
 * checks, and it is saved along with any remaining life limit.
 */
package com.hp.mechafauna.entity;

import com.hp.mechafauna.entity.ai.CombatGoal;
import com.hp.mechafauna.entity.ai.CombatMoveControl;

import java.util.EnumSet;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class MilitaryDrone extends MechanicalMob implements OwnableEntity {
    /**
     * Action key shared by the availability, continuation, animation and tick hooks; all of them
     * must use the same string.
     */
    private static final String GUN = "gun";
    private static final String HOVER = "animation.mechanical_drone.hover";
    private static final String ROTORS = "animation.mechanical_drone.rotors";
    /**
     * Radius around the owner, not the drone, within which targets are picked and kept.
     */
    private static final double GUARD_RANGE = 24.0;
    /**
     * Beyond this distance from the owner the drone teleports back instead of flying.
     */
    private static final double RECALL_RANGE = 32.0;
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.defineId(MilitaryDrone.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Six muzzle offsets about 1.248 from the mount centre and 60 degrees apart, one laser per
     * barrel in each volley.
     */
    private static final Vec3[] BARREL_OFFSETS = {
            new Vec3(-0.624, 1.08, 0.0), new Vec3(0.624, 1.08, 0.0),
            new Vec3(-1.248, 0.0, 0.0), new Vec3(1.248, 0.0, 0.0),
            new Vec3(-0.624, -1.08, 0.0), new Vec3(0.624, -1.08, 0.0),
    };
    /**
     * Remaining lifetime in ticks; -1 means unlimited, and only positive values count down.
     */
    private int supportTicks = -1;

    public MilitaryDrone(EntityType<? extends MilitaryDrone> entityType, Level level) {
        super(entityType, level);
        moveControl = new CombatMoveControl.Flying(this, 20, true);
        setNoGravity(true);
    }

    /**
     * Starts a countdown that tick discards on the server when it reaches zero; zero or a negative
     * value leaves the drone unlimited.
     */
    public void limitLife(int ticks) {
        supportTicks = ticks;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(22.0, 0.54, 1.0, 32.0, 0.2)
                .add(Attributes.FLYING_SPEED, 0.72);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER_UUID, Optional.empty());
    }

    /**
     * Persistence keeps an owned drone from despawning, and clearing the target stops it chasing
     * whatever it held before being claimed.
     */
    public void setOwner(Player owner) {
        entityData.set(DATA_OWNER_UUID, Optional.of(owner.getUUID()));
        setPersistenceRequired();
        setTarget(null);
    }

    @Override
    public UUID getOwnerUUID() {
        return entityData.get(DATA_OWNER_UUID).orElse(null);
    }

    public boolean isOwnedBy(Entity entity) {
        UUID owner = getOwnerUUID();
        return owner != null && owner.equals(entity.getUUID());
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Treats the owner, the shared-summon check and anything the owner is allied with as
        // friends, so isMonsterTarget rejects them.
        if (isOwnedBy(other) || samePlayerSummon(this, other)) return true;
        LivingEntity owner = getOwner();
        return (owner != null && owner.isAlliedTo(other)) || super.isAlliedTo(other);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID owner = getOwnerUUID();
        if (owner != null) tag.putUUID("Owner", owner);
        // Only a running countdown is saved; on load a missing key restores the -1 unlimited
        // state.
        if (supportTicks > 0) tag.putInt("SupportTicks", supportTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            entityData.set(DATA_OWNER_UUID, Optional.of(tag.getUUID("Owner")));
            setPersistenceRequired();
        }
        supportTicks = tag.contains("SupportTicks") ? tag.getInt("SupportTicks") : -1;
    }

    @Override
    protected void registerGoals() {
        // CombatGoal outranks EscortGoal, so when both want movement the escort yields.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CombatGoal(this));
        goalSelector.addGoal(2, new EscortGoal());
        targetSelector.addGoal(1, new GuardTargetGoal());
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected String getMovementAnimation() { return HOVER; }

    @Override
    protected String getIdleAnimation() { return HOVER; }

    @Override
    protected float getCombatTurnSpeed() { return 28.0F; }

    @Override
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        // The 18-block continue range is wider than the 17-block start range in
        // getAvailableActions, so small drift during a burst does not cancel it.
        return GUN.equals(action) && target.isAlive() && hasLineOfSight(target)
                && distanceToSqr(target) <= 18.0 * 18.0;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(GUN, "animation.mechanical_drone.fire");
    }

    @Override
    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "rotors", 0, state -> {
            state.setAnimation(RawAnimation.begin().thenLoop(ROTORS));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        // Squared distance is compared, so 17 blocks becomes 289.
        return distanceSquared <= 17.0 * 17.0 ? List.of(GUN) : List.of();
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
    public boolean canMoveDuringAction(String action) {
        return true;
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
        level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_SHOOT,
                SoundSource.HOSTILE, 0.65F, 1.45F);
    }

    /**
     * Fires on ticks 5, 8, 11 through 29, which gives nine volleys of six lasers in each 33-tick
     * action, followed by a 46-tick cooldown.
     */
    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        if (GUN.equals(action) && actionTick >= 5 && actionTick <= 29 && actionTick % 3 == 2) {
            fireVolley(target);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The pre-decrement discards on the tick the count reaches zero; a value of -1 never
        // enters this branch.
        if (!level().isClientSide && supportTicks > 0 && --supportTicks == 0) {
            discard();
            return;
        }
        if (level().isClientSide || !(getOwner() instanceof Player owner) || !owner.isAlive()) return;
        // Teleports 1.2 above the owner and clears motion and path, so the drone does not fly back
        // toward its old spot.
        if (distanceToSqr(owner) > RECALL_RANGE * RECALL_RANGE) {
            teleportTo(owner.getX(), owner.getY() + 1.2, owner.getZ());
            setDeltaMovement(Vec3.ZERO);
            getNavigation().stop();
            return;
        }
        // When idle and close, the drone copies the owner's yaw so it faces the same way.
        if (getTarget() == null && distanceToSqr(owner) <= 3.5 * 3.5) {
            setYRot(owner.getYRot());
            yBodyRot = yHeadRot = owner.getYRot();
        }
    }

    /**
     * Builds a frame around the line to the target, with forward, right and up axes, and places
     * six aim points on a ring around the target centre.
     */
    private void fireVolley(LivingEntity target) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        Vec3 forward = targetCenter.subtract(getBoundingBox().getCenter());
        // If both centres coincide, the zero vector cannot be normalized, so the look direction is
        // used instead.
        if (forward.lengthSqr() < 1.0E-6) forward = getLookAngle();
        forward = forward.normalize();
        // Near-vertical aim would make the cross product with world up vanish, so the Z axis
        // serves as reference there.
        Vec3 reference = Math.abs(forward.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.cross(reference).normalize();
        Vec3 up = right.cross(forward).normalize();
        double forwardAngle = random.nextDouble() * Math.PI * 2.0;
        // Ring radius is between 0.35 and 0.8, and the random start angle rotates the pattern on
        // each volley.
        double radius = 0.35 + random.nextDouble() * 0.45;
        Vec3 muzzle = WeaponMount.MILITARY_DRONE_GUN.muzzle();
        // Each barrel aims at its own point on a ring around the target center.
        for (int index = 0; index < BARREL_OFFSETS.length; index++) {
            double angle = forwardAngle + index * (Math.PI * 2.0 / BARREL_OFFSETS.length);
            Vec3 aimPoint = targetCenter.add(right.scale(Math.cos(angle) * radius))
                    .add(up.scale(Math.sin(angle) * radius));
            launchCyanLaser(target, WeaponMount.MILITARY_DRONE_GUN,
                    muzzle.add(BARREL_OFFSETS[index]), aimPoint, 2.8, 0.5F, true);
        }
    }

    /**
     * Only living hostile mobs qualify; players, other drones, the drone itself and allies are
     * excluded.
     */
    private boolean isMonsterTarget(LivingEntity entity) {
        return entity != null && entity.isAlive() && entity != this
                && !(entity instanceof MilitaryDrone)
                && !(entity instanceof Player)
                && entity instanceof Enemy && !isAlliedTo(entity);
    }

    /**
     * Keeps the target on threats to the owner, rescanning every 10 ticks while the current one
     * stays valid and at once when it becomes invalid.
     */
    private final class GuardTargetGoal extends Goal {
        private int rescanTicks;

        private GuardTargetGoal() {
            setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            return getOwner() instanceof Player;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            if (!(getOwner() instanceof Player owner)) return;
            LivingEntity current = getTarget();
            boolean currentValid = isMonsterTarget(current)
                    && owner.distanceToSqr(current) <= GUARD_RANGE * GUARD_RANGE;
            // rescanTicks starts at 0, so the first tick always rescans.
            if (currentValid && --rescanTicks > 0) return;
            rescanTicks = 10;
            LivingEntity next = pick(owner);
            if (current != next) setTarget(next);
        }

        /**
         * Priority order: the owner's last attacker, replaced by any closer mob targeting the
         * owner; then the mob the owner last hurt; then the nearest monster; otherwise null. All
         * distances are measured from the owner.
         */
        private LivingEntity pick(Player owner) {
            // The inflated box is a cube; the squared-distance checks below trim it to a 24-block
            // sphere.
            AABB area = owner.getBoundingBox().inflate(GUARD_RANGE);
            LivingEntity attacker = null;
            // Starts at the range limit, so the strict less-than comparison rejects anything
            // beyond it.
            double attackerDistance = GUARD_RANGE * GUARD_RANGE;
            LivingEntity lastAttacker = owner.getLastHurtByMob();
            if (isMonsterTarget(lastAttacker) && owner.distanceToSqr(lastAttacker) <= attackerDistance) {
                attacker = lastAttacker;
                attackerDistance = owner.distanceToSqr(lastAttacker);
            }
            for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, area, MilitaryDrone.this::isMonsterTarget)) {
                if (!(entity instanceof Mob mob) || mob.getTarget() != owner) continue;
                double distance = owner.distanceToSqr(entity);
                if (distance < attackerDistance) {
                    attacker = entity;
                    attackerDistance = distance;
                }
            }
            if (attacker != null) return attacker;
            LivingEntity attackedByOwner = owner.getLastHurtMob();
            if (isMonsterTarget(attackedByOwner) && owner.distanceToSqr(attackedByOwner) <= GUARD_RANGE * GUARD_RANGE) {
                return attackedByOwner;
            }
            LivingEntity nearest = null;
            double nearestDistance = GUARD_RANGE * GUARD_RANGE;
            for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, area, MilitaryDrone.this::isMonsterTarget)) {
                double distance = owner.distanceToSqr(entity);
                if (distance < nearestDistance) {
                    nearest = entity;
                    nearestDistance = distance;
                }
            }
            return nearest;
        }
    }

    /**
     * Holds station 2 blocks behind the owner and 2.2 blocks above, steering the move control
     * directly.
     */
    private final class EscortGoal extends Goal {
        private EscortGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Start and continue share one condition: no target, owner alive, and more than 2.8
            // blocks away.
            return canContinueToUse();
        }

        @Override
        public boolean canContinueToUse() {
            return getTarget() == null && getOwner() instanceof Player owner && owner.isAlive()
                    && distanceToSqr(owner) > 2.8 * 2.8;
        }

        @Override
        public void tick() {
            if (!(getOwner() instanceof Player owner)) return;
            float yaw = owner.getYRot() * Mth.DEG_TO_RAD;
            // At yaw 0 the owner faces +Z, so the point is at z minus 2, directly behind.
            double x = owner.getX() + Mth.sin(yaw) * 2.0;
            double z = owner.getZ() - Mth.cos(yaw) * 2.0;
            // Stopping navigation keeps a stale path from overriding the wanted position set next.
            getNavigation().stop();
            getMoveControl().setWantedPosition(x, owner.getY() + 2.2, z, 1.2);
            getLookControl().setLookAt(owner, 30.0F, 30.0F);
        }
    }
}
