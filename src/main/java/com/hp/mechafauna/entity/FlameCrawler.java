/*
 * A mechanical mob that fights with a flamethrower action and can be primed with flint and steel
 * to explode after a short fuse. The base action system calls onActionStarted and then
 * onActionTick, which copies the action tick into synced data so that both server and client can
 * tell when the flame window is open. Inside that window the server periodically deals damage
 * along a ray clipped at blocks, and the client draws particles along an unclipped ray. The fuse
 * is a synced integer in which -1 means unprimed; the server counts it down in tick and explodes
 * the mob when it runs out.
 */
package com.hp.mechafauna.entity;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.slf4j.Logger;

public final class FlameCrawler extends MechanicalMob {
    /**
     * Action key shared by getAvailableActions, shouldContinueAction, onActionTick, isFlameWindow
     * and the animation map.
     */
    public static final String FLAMETHROWER = "flamethrower";

    private static final String MOVE_ANIMATION = "animation.flame_crawler.move";
    private static final String FLAME_ANIMATION = "animation.flame_crawler.flamethrower";
    /**
     * Current tick of the flamethrower action, synced so that clients can run isFlameWindow and
     * getFlameRay without knowing the server's action state.
     */
    private static final EntityDataAccessor<Integer> DATA_FLAME_ACTION_TICK =
            SynchedEntityData.defineId(FlameCrawler.class, EntityDataSerializers.INT);
    /**
     * Remaining fuse ticks, where any negative value means not primed. It defaults to -1 and is
     * set to DETONATION_FUSE_TICKS when priming.
     */
    private static final EntityDataAccessor<Integer> DATA_DETONATION_FUSE_TICKS =
            SynchedEntityData.defineId(FlameCrawler.class, EntityDataSerializers.INT);

    /**
     * The flame window covers action ticks 7 through 38 inclusive, inside the 48-tick action
     * duration.
     */
    private static final int FLAME_START_TICK = 7;
    private static final int FLAME_END_TICK = 38;
    /**
     * Damage lands only on window ticks divisible by 10, which gives three hits per action, at
     * ticks 10, 20 and 30.
     */
    private static final int FLAME_HIT_INTERVAL_TICKS = 10;
    private static final double ATTACK_DAMAGE = 3.0;
    private static final float FLAME_DAMAGE_MULTIPLIER = 1.10F;
    private static final float FLAME_IGNITE_SECONDS = 4.0F;
    /**
     * The collateral hit radius grows from 0.12 at the nozzle to 1.92 at the tip; particle spread
     * uses the same tip radius.
     */
    private static final double FLAME_BASE_HIT_RADIUS = 0.12;
    private static final double FLAME_TIP_HIT_RADIUS = 1.92;
    private static final int FLAME_PARTICLES_PER_STATION = 3;
    private static final double FLAME_PARTICLE_SPACING = 0.36;
    private static final int DETONATION_FUSE_TICKS = 20;
    private static final float DETONATION_EXPLOSION_RADIUS = 3.0F;
    private static final double MAX_FLAME_LENGTH = 8.5;

    private static final Logger LOGGER = LogUtils.getLogger();

    public FlameCrawler(EntityType<? extends FlameCrawler> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The base-class builder gets its numeric arguments here, and ATTACK_DAMAGE is added on
        // top. flameDamage reads that attribute, so 3.0 × 1.10 gives 3.3 per hit while the
        // attribute is unmodified.
        return createAttributes(46.0, 0.23, 5.0, 32.0, 0.45)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAME_ACTION_TICK, 0);
        builder.define(DATA_DETONATION_FUSE_TICKS, -1);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The fuse is only written when primed, so an unprimed mob saves no key, and reading that
        // back restores -1.
        int fuseTicks = this.entityData.get(DATA_DETONATION_FUSE_TICKS);
        if (fuseTicks >= 0) {
            tag.putInt("DetonationFuseTicks", fuseTicks);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A saved fuse of 0 or 1 makes the mob detonate on the first server tick after loading.
        this.entityData.set(DATA_DETONATION_FUSE_TICKS,
                tag.contains("DetonationFuseTicks") ? tag.getInt("DetonationFuseTicks") : -1);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack item = player.getItemInHand(hand);
        // Any item other than flint and steel falls through to the parent interaction.
        if (!item.is(Items.FLINT_AND_STEEL)) {
            return super.mobInteract(player, hand);
        }
        if (!isDetonationPrimed() && !isDeadOrDying()) {
            this.level().playSound(player, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.FLINTANDSTEEL_USE, getSoundSource(), 1.0F, this.random.nextFloat() * 0.4F + 0.8F);
            // Durability is spent only on the server and only when priming actually started, so
            // clicking a mob that is already primed or dead costs nothing.
            if (!this.level().isClientSide && primeForDetonation(player)) {
                item.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
        }
        // The interaction is reported as handled for flint and steel even when nothing was primed,
        // so the item's own use does not run on this mob.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws effects and returns early; the fuse countdown below runs on the
        // server alone.
        if (this.level().isClientSide) {
            if (isFlameWindow()) {
                emitFlameParticles();
            }
            // While primed, smoke rises from three quarters of the body height every fourth tick.
            if (isDetonationPrimed() && this.tickCount % 4 == 0) {
                Vec3 smokePosition = this.position().add(0.0, this.getBbHeight() * 0.75, 0.0);
                this.level().addParticle(ParticleTypes.SMOKE,
                        smokePosition.x, smokePosition.y, smokePosition.z, 0.0, 0.035, 0.0);
            }
            return;
        }

        int fuseTicks = this.entityData.get(DATA_DETONATION_FUSE_TICKS);
        if (fuseTicks >= 0) {
            // The fuse counts down one per tick, and the mob detonates on the tick that reads 1.
            // From the initial 20 it takes 19 decrements and then an explosion on the 20th server
            // tick.
            if (fuseTicks <= 1) {
                detonate();
            } else {
                this.entityData.set(DATA_DETONATION_FUSE_TICKS, fuseTicks - 1);
            }
        }
    }

    @Override
    protected String getMovementAnimation() {
        return MOVE_ANIMATION;
    }

    @Override
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        // Priming ends any running flamethrower. Otherwise the action keeps going up to 10 blocks
        // (100 squared), one block beyond the 9-block start range in getAvailableActions.
        return !isDetonationPrimed()
                && FLAMETHROWER.equals(action)
                && target.isAlive()
                && hasLineOfSight(target)
                && distanceToSqr(target) <= 100.0;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(FLAMETHROWER, FLAME_ANIMATION);
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        if (isDetonationPrimed()) {
            return List.of();
        }
        // 81.0 is 9 blocks squared, so the flamethrower is offered only within 9 blocks and never
        // while primed.
        return distanceSquared <= 81.0 ? List.of(FLAMETHROWER) : List.of();
    }

    @Override
    public int getActionDuration(String action) {
        return 48;
    }

    @Override
    public int getActionCooldown(String action) {
        return 58;
    }

    @Override
    public double getCombatHoldDistance() {
        // A primed mob uses a hold distance of 0.80 instead of 5.50, so it stays almost on top of
        // its target.
        return isDetonationPrimed() ? 0.80 : 5.50;
    }

    @Override
    public double getChaseSpeed() {
        return 0.86;
    }

    public boolean isDetonationPrimed() {
        return this.entityData.get(DATA_DETONATION_FUSE_TICKS) >= 0;
    }

    public boolean primeForDetonation(LivingEntity target) {
        // Returning false on the client, when dead, or when already primed keeps a second call
        // from resetting a running fuse.
        if (this.level().isClientSide || !this.isAlive() || isDetonationPrimed()) {
            return false;
        }
        // The primer becomes the target unless it is dead, null or this mob itself.
        if (target != null && target.isAlive() && target != this) {
            setTarget(target);
        }
        this.entityData.set(DATA_DETONATION_FUSE_TICKS, DETONATION_FUSE_TICKS);
        // Any action in progress is cancelled so no flame continues during the fuse.
        cancelAction();
        playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.7F);
        gameEvent(GameEvent.PRIME_FUSE);
        return true;
    }

    private void detonate() {
        if (this.level().isClientSide || this.isRemoved()) {
            return;
        }
        // The mob is flagged dead before the explosion and then discarded, so it is removed right
        // after the blast at 0.30 above its feet.
        this.dead = true;
        ExplosionEffects.explode(this.level(), this, null, null,
                this.getX(), this.getY() + 0.30, this.getZ(), DETONATION_EXPLOSION_RADIUS);
        this.discard();
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
        // Resetting the synced tick keeps a stale value from the previous action from reopening
        // the flame window.
        this.entityData.set(DATA_FLAME_ACTION_TICK, 0);
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        if (!FLAMETHROWER.equals(action)) {
            return;
        }
        // The tick is synced on every action tick, not just on damage ticks, because clients use
        // it for particles and ray posing.
        this.entityData.set(DATA_FLAME_ACTION_TICK, actionTick);
        if (actionTick >= FLAME_START_TICK && actionTick <= FLAME_END_TICK
                && actionTick % FLAME_HIT_INTERVAL_TICKS == 0) {
            damageAlongFlameRay(actionTick, target);
        }
    }

    private void damageAlongFlameRay(int actionTick, LivingEntity target) {
        // The server ray is clipped at blocks, so walls stop both the ray and the collateral
        // damage.
        FlameRay ray = getFlameRay(1.0F);
        if (ray == null) {
            // With no ray, the target is still hit directly. 72.25 is 8.5 squared, matching
            // MAX_FLAME_LENGTH.
            boolean targetDamaged = damageTarget(target, flameDamage(), 72.25);
            if (targetDamaged) {
                target.igniteForSeconds(FLAME_IGNITE_SECONDS);
            }
            LOGGER.debug("Flamethrower ray unavailable entity={} actionTick={} target={} targetDamaged={} "
                            + "distanceSquared={} hasLineOfSight={}",
                    this.getId(), actionTick, target.getId(), targetDamaged,
                    this.distanceToSqr(target), this.hasLineOfSight(target));
            return;
        }

        Vec3 segment = ray.end().subtract(ray.origin());
        double length = segment.length();
        // A near-zero segment means a block clipped the ray right at the muzzle; only the direct
        // target hit is tried.
        if (length < 0.0001) {
            boolean targetDamaged = damageTarget(target, flameDamage(), 72.25);
            if (targetDamaged) {
                target.igniteForSeconds(FLAME_IGNITE_SECONDS);
            }
            LOGGER.debug("Flamethrower ray blocked entity={} actionTick={} target={} targetDamaged={} origin={}",
                    this.getId(), actionTick, target.getId(), targetDamaged, ray.origin());
            return;
        }

        Vec3 direction = segment.scale(1.0 / length);
        // The search box spans the segment, padded by the largest hit radius so that wide tip hits
        // are not missed.
        AABB searchBounds = new AABB(ray.origin(), ray.end()).inflate(FLAME_TIP_HIT_RADIUS);
        int intersections = 0;
        int damaged = 0;
        // The target is excluded here because it is damaged once below; this keeps it from being
        // hit twice in one pulse.
        for (LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class, searchBounds,
                entity -> entity != this
                        && entity != target
                        && entity.isAlive()
                        && !isAlliedTo(entity)
                        && (!isIgnoredByOtherMechs(entity) || playerSummonOwner(entity) != null))) {
            // Projecting the victim's box centre onto the ray gives its distance along the flame;
            // anything behind the nozzle or past the clipped end is skipped.
            double along = victim.getBoundingBox().getCenter().subtract(ray.origin()).dot(direction);
            if (along < 0.0 || along > length) {
                continue;
            }
            double progress = along / length;
            // Hit radius widens linearly from the nozzle to the flame tip
            double radius = FLAME_BASE_HIT_RADIUS + (FLAME_TIP_HIT_RADIUS - FLAME_BASE_HIT_RADIUS) * progress;
            Vec3 nearestPoint = ray.origin().add(direction.scale(along));
            // Inflating the victim's box and testing the closest ray point is a per-axis box check
            // rather than a spherical distance.
            if (!victim.getBoundingBox().inflate(radius).contains(nearestPoint)) {
                continue;
            }
            intersections++;
            // Fire is applied only when hurt reports that damage landed, so blocked hits do not
            // ignite.
            if (victim.hurt(this.damageSources().mobAttack(this), flameDamage())) {
                victim.igniteForSeconds(FLAME_IGNITE_SECONDS);
                damaged++;
            }
        }
        boolean targetDamaged = damageTarget(target, flameDamage(), 72.25);
        if (targetDamaged) {
            target.igniteForSeconds(FLAME_IGNITE_SECONDS);
        }
        LOGGER.debug("Flamethrower damage scan entity={} actionTick={} target={} length={} intersections={} "
                        + "collateralDamaged={} targetDamaged={} distanceSquared={} hasLineOfSight={}",
                this.getId(), actionTick, target.getId(), length, intersections, damaged,
                targetDamaged, this.distanceToSqr(target), this.hasLineOfSight(target));
    }

    private float flameDamage() {
        return (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * FLAME_DAMAGE_MULTIPLIER;
    }

    public boolean isFlameWindow() {
        int actionTick = this.entityData.get(DATA_FLAME_ACTION_TICK);
        return FLAMETHROWER.equals(this.getActiveAction())
                && actionTick >= FLAME_START_TICK
                && actionTick <= FLAME_END_TICK;
    }

    public FlameRay getFlameRay(float partialTick) {
        return getFlameRay(partialTick, false);
    }

    private FlameRay getFlameRay(float partialTick, boolean pierceBlocks) {
        // A null result means there is no flame this tick: either the window is closed or there is
        // no combat target.
        if (!isFlameWindow()) {
            return null;
        }
        LivingEntity target = getCombatTarget();
        if (target == null) {
            return null;
        }
        int actionTick = this.entityData.get(DATA_FLAME_ACTION_TICK);
        // Action ticks are converted to animation seconds, so tick 20 samples the animation at 1.0
        // s.
        double seconds = actionTick / 20.0;
        WeaponPose pose = WeaponPose.forModel("flame_crawler");
        float bodyYaw = Mth.rotLerp(partialTick, this.yBodyRotO, this.yBodyRot);
        Matrix4d modelToWorld = WeaponMount.modelToWorld(this.getPosition(partialTick), bodyYaw, this.getModelScale());
        Matrix4d parent = pose.parentTransform(WeaponMount.FLAME_CRAWLER, modelToWorld, FLAME_ANIMATION, seconds);
        // The weapon aims at the target's vertical midpoint.
        Vec3 targetPoint = target.getPosition(partialTick).add(0.0, target.getBbHeight() * 0.50, 0.0);
        WeaponMount.Aim aim = WeaponMount.FLAME_CRAWLER.aim(parent, targetPoint);
        Vec3 origin = aim.muzzle(pose.muzzle(WeaponMount.FLAME_CRAWLER, WeaponMount.FLAME_CRAWLER.muzzle(), FLAME_ANIMATION, seconds));
        // The direction comes from pushing a point one unit along -Z from the static muzzle
        // through the same aim, then subtracting the aimed origin.
        Vec3 directionPoint = aim.muzzle(WeaponMount.FLAME_CRAWLER.muzzle().add(0.0, 0.0, -1.0));
        Vec3 direction = directionPoint.subtract(origin).normalize();
        double length = MAX_FLAME_LENGTH;
        Vec3 end = origin.add(direction.scale(length));
        // Only the server-side call clips against collider blocks, ignoring fluids. Particles use
        // the unclipped ray, so the drawn flame can pass through walls that stop damage.
        if (!pierceBlocks) {
            end = this.level().clip(new ClipContext(origin, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getLocation();
        }
        return new FlameRay(origin, direction, end);
    }

    private void emitFlameParticles() {
        FlameRay ray = getFlameRay(1.0F, true);
        if (ray == null) {
            return;
        }
        Vec3 segment = ray.end().subtract(ray.origin());
        double length = segment.length();
        if (length < 0.10) {
            return;
        }
        Vec3 direction = segment.scale(1.0 / length);
        // The horizontal perpendicular (z, 0, -x) falls back to the X axis when the flame points
        // straight up or down, and up then completes the frame with a cross product.
        Vec3 side = new Vec3(direction.z, 0.0, -direction.x);
        side = side.lengthSqr() < 0.000001 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
        Vec3 up = direction.cross(side).normalize();
        // At the full 8.5 length this gives ceil(8.5 / 0.36) = 24 stations, or 72 flame particles
        // per tick. The floor of 6 also keeps stations - 1 from being zero in the division below.
        int stations = Math.max(6, (int) Math.ceil(length / FLAME_PARTICLE_SPACING));
        double[] radialLayers = {0.08, 0.55, 0.96};
        for (int i = 0; i < stations; i++) {
            double progress = (double) i / (stations - 1);
            Vec3 center = ray.origin().add(direction.scale(length * progress));
            // The exponent 1.12 makes the cone widen slightly slower near the nozzle. At the tip
            // the sideways radius is 1.92 and the vertical radius is 1.92 × 0.64 = 1.2288.
            double spread = Math.pow(progress, 1.12);
            double sideRadius = FLAME_TIP_HIT_RADIUS * spread;
            double upRadius = sideRadius * 0.64;
            for (int layer = 0; layer < FLAME_PARTICLES_PER_STATION; layer++) {
                double angle = this.random.nextDouble() * Math.PI * 2.0;
                // The three layers place particles near the axis, in the middle and at the rim;
                // outer layers also move faster along the flame.
                double radius = radialLayers[layer];
                Vec3 offset = side.scale(Math.cos(angle) * sideRadius * radius)
                        .add(up.scale(Math.sin(angle) * upRadius * radius));
                Vec3 particlePosition = center.add(offset);
                double speed = 0.018 + layer * 0.006;
                Vec3 drift = side.scale(Math.cos(angle) * 0.006)
                        .add(up.scale(Math.sin(angle) * 0.006));
                Vec3 velocity = direction.scale(speed).add(drift);
                this.level().addParticle(ParticleTypes.FLAME, true,
                        particlePosition.x, particlePosition.y, particlePosition.z,
                        velocity.x, velocity.y, velocity.z);
            }
        }
        // Smoke starts 0.12 back from the flame end, every fifth tick, with a small random
        // horizontal drift.
        Vec3 position = ray.end().subtract(direction.scale(0.12));
        double dx = (this.random.nextDouble() - 0.5) * 0.05;
        double dz = (this.random.nextDouble() - 0.5) * 0.05;
        if (this.tickCount % 5 == 0) {
            this.level().addParticle(ParticleTypes.SMOKE,
                    position.x, position.y + 0.20, position.z,
                    dx, 0.045, dz);
        }
    }

    /**
     * The origin is the muzzle point, the direction is a unit vector, and the end is either the
     * clipped hit point or the origin plus 8.5 along the direction.
     */
    public record FlameRay(Vec3 origin, Vec3 direction, Vec3 end) {
    }
}
