/*
 * Implements a GeckoLib-animated held machine gun that fires while the use button is held. use
 * starts the use action unless the item is cooling. On the server, every second use tick fires a
 * nine-bullet volley from a muzzle beside the holding arm toward the nearest block or living
 * target under the crosshair, within 72 blocks. Bullets set targets alight after 60 ticks of
 * continuous fire, and each bullet costs one durability. Releasing early adds a cooldown equal to
 * the ticks fired, while holding the full 200 ticks adds 200. The animation controller shows the
 * fire or idle loop per stack.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.client.renderer.HeavyMechMachineGunRenderer;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class HeavyMechMachineGunItem extends Item implements GeoItem {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int MAX_DURABILITY = 1500;
    /**
     * Used both as the use duration and as the full-burst cooldown, and onUseTick derives elapsed
     * ticks from it, so changing it shifts all three.
     */
    private static final int MAX_FIRE_TICKS = 200;

    /**
     * At 20 ticks a second, a volley every 2 ticks gives 10 volleys, or 90 bullets, per second.
     */
    private static final int SHOT_INTERVAL_TICKS = 2;
    /**
     * Firing turns incendiary once more than 60 ticks (3 seconds) have passed.
     */
    private static final int IGNITION_THRESHOLD_TICKS = 60;
    private static final double MAX_TARGET_RANGE = 72.0;
    /**
     * Tangent of 5°, so one step of the volley pattern tilts a bullet about 5° off the aim line,
     * and the 3×3 grid spans roughly ±5° on each axis.
     */
    private static final double VOLLEY_SPREAD_SLOPE = Math.tan(Math.toRadians(5.0));
    /**
     * Each bullet also gets an independent random tilt of up to ±1.5° on each axis.
     */
    private static final double BULLET_JITTER_SLOPE = Math.tan(Math.toRadians(1.5));
    private static final float BULLET_DAMAGE = 4.0F;
    private static final float BULLET_SPEED = 0.72F;
    /**
     * Muzzle offsets are in blocks from the eye: forward along the look direction, sideways toward
     * the holding arm, and down.
     */
    private static final double MUZZLE_FORWARD_OFFSET = 1.90;
    private static final double MUZZLE_SIDE_OFFSET = 0.84;
    private static final double MUZZLE_DOWN_OFFSET = 0.30;

    private static final RawAnimation FIRE_ANIMATION = RawAnimation.begin().thenLoop("animation.heavy_mech_machine_gun.fire");
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.heavy_mech_machine_gun.idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HeavyMechMachineGunItem() {
        super(new Properties().durability(MAX_DURABILITY));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is built lazily on the first request and then reused for every later
        // render.
        consumer.accept(new GeoRenderProvider() {
            private HeavyMechMachineGunRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (this.renderer == null) {
                    this.renderer = new HeavyMechMachineGunRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks, so the loop switches at once. A stack that is missing or not
        // firing falls back to the idle loop.
        controllers.add(new AnimationController<>(this, "fire", 0, state -> {
            ItemStack stack = state.getData(DataTickets.ITEMSTACK);
            if (stack != null && HeavyMechMachineGunClientState.isFiring(stack)) {
                return state.setAndContinue(FIRE_ANIMATION);
            }
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.mechafauna.heavy_mech_machine_gun.tooltip")
                .withStyle(ChatFormatting.GRAY));
        if (ReinforcementCoreItem.hasBulletDamageUpgrade(stack)) {
            tooltip.add(Component.translatable("item.mechafauna.reinforcement_core.weapon_upgrade")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Failing here while cooling stops a new burst from starting before the previous cooldown
        // ends.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // When use reaches 200 ticks, the game ends it through finishUsingItem, not releaseUsing.
        return MAX_FIRE_TICKS;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Runs only on the server, for stacks whose GeckoLib id still reads Long.MAX_VALUE. Once
        // getOrAssignId stores another id, the check fails and later ticks do nothing here.
        if (entity instanceof Player player && level instanceof ServerLevel serverLevel && GeoItem.getId(stack) == Long.MAX_VALUE) {
            long instanceId = GeoItem.getOrAssignId(stack, serverLevel);
            if (instanceId != Long.MAX_VALUE) {
                LOGGER.debug("Assigned machine gun animation stack id={} player={} slot={}", instanceId, player.getId(), slotId);
            }
        }
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        if (!(entity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) return;
        // remainingUseTicks counts down from MAX_FIRE_TICKS. For example, remaining 140 gives used
        // 60: even, so a volley fires, but 60 is not above the threshold, so it is not incendiary.
        // Remaining 138 gives used 62, which is incendiary.
        int usedTicks = MAX_FIRE_TICKS - remainingUseTicks;
        if (usedTicks % SHOT_INTERVAL_TICKS != 0) return;
        fireVolley(serverLevel, player, stack, usedTicks > IGNITION_THRESHOLD_TICKS);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        if (!(entity instanceof Player player)) return;
        // Clamped to 0..200, so releasing after 50 ticks adds a 50-tick cooldown, and a release
        // with no elapsed ticks adds none.
        int usedTicks = Math.max(0, Math.min(MAX_FIRE_TICKS, MAX_FIRE_TICKS - remainingUseTicks));
        if (usedTicks > 0) {
            player.getCooldowns().addCooldown(this, usedTicks);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            player.getCooldowns().addCooldown(this, MAX_FIRE_TICKS);
        }
        return stack;
    }

    /**
     * The aim point comes from the eye ray while bullets leave the offset muzzle, so every bullet
     * is steered from the muzzle toward what the crosshair covers.
     */
    private void fireVolley(ServerLevel level, Player player, ItemStack stack, boolean incendiary) {
        Vec3 lookDirection = player.getLookAngle().normalize();
        Vec3 muzzle = muzzlePosition(level, player, lookDirection);
        Vec3 aimPoint = findAimPoint(level, player, player.getEyePosition(), lookDirection);
        Vec3 direction = aimPoint.subtract(muzzle).normalize();
        // When the direction is within about 18° of vertical, crossing with world up would give a
        // near-zero vector. +z is used as the reference instead so that right and up stay well
        // defined.
        Vec3 reference = Math.abs(direction.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 right = direction.cross(reference).normalize();
        Vec3 up = right.cross(direction).normalize();
        LOGGER.debug("Machine gun volley player={} count={} muzzleOffset={} aimDistance={} spreadDegrees=5",
                player.getId(), VOLLEY_PATTERN.length, muzzle.subtract(player.getEyePosition()), aimPoint.subtract(muzzle).length());

        // Each bullet gets its pattern offset plus fresh jitter, then the result is normalized so
        // only its direction reaches shoot.
        for (int[] offset : VOLLEY_PATTERN) {
            double horizontalJitter = (level.getRandom().nextDouble() * 2.0 - 1.0) * BULLET_JITTER_SLOPE;
            double verticalJitter = (level.getRandom().nextDouble() * 2.0 - 1.0) * BULLET_JITTER_SLOPE;
            Vec3 shotDirection = direction
                    .add(right.scale(offset[0] * VOLLEY_SPREAD_SLOPE + horizontalJitter))
                    .add(up.scale(offset[1] * VOLLEY_SPREAD_SLOPE + verticalJitter))
                    .normalize();
            // With the bullet-damage upgrade, base damage drops from 4.0 to 1.0 and the projectile
            // is flagged to bypass the hurt cooldown and use reinforced damage.
            boolean reinforced = ReinforcementCoreItem.hasBulletDamageUpgrade(stack);
            float bulletDamage = reinforced ? 1.0F : BULLET_DAMAGE;
            MechProjectile projectile = new MechProjectile(ModEntities.MECH_PROJECTILE.get(), level, player, false, true, bulletDamage);
            projectile.setBypassHurtCooldown(reinforced);
            projectile.setReinforcedBulletDamage(reinforced);
            projectile.setIgniteOnHit(incendiary);
            projectile.setPos(muzzle.x, muzzle.y, muzzle.z);
            projectile.shoot(shotDirection.x, shotDirection.y, shotDirection.z, BULLET_SPEED, 0.0F);
            level.addFreshEntity(projectile);
            // One durability per bullet: a 9-bullet volley costs 9, so a full 200-tick burst of
            // about 100 volleys costs about 900 of the 1500.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
            // Stops the volley as soon as the gun breaks, so no further bullets come from an empty
            // stack.
            if (stack.isEmpty()) return;
        }
    }

    private Vec3 muzzlePosition(ServerLevel level, Player player, Vec3 lookDirection) {
        Vec3 eye = player.getEyePosition();
        Vec3 reference = new Vec3(0, 1, 0);
        Vec3 right;
        // Looking nearly straight up or down makes look × up collapse toward zero, so the right
        // vector is taken from the yaw-only horizontal forward instead.
        if (Math.abs(lookDirection.y) > 0.95) {
            Vec3 horizontalForward = Vec3.directionFromRotation(0.0F, player.getYRot());
            right = horizontalForward.cross(reference).normalize();
        } else {
            right = lookDirection.cross(reference).normalize();
        }
        Vec3 up = right.cross(lookDirection).normalize();
        double side = MUZZLE_SIDE_OFFSET;
        boolean mainHandUsed = player.getUsedItemHand() == InteractionHand.MAIN_HAND;
        // Positive side is the player's right. The sign flips when the left arm is the main arm
        // and the main hand is used, or the right arm is the main arm and the off hand is used, so
        // the muzzle sits on the side of the arm actually holding the gun.
        if ((player.getMainArm() == HumanoidArm.LEFT) == mainHandUsed) side = -side;

        Vec3 muzzle = eye
                .add(lookDirection.scale(MUZZLE_FORWARD_OFFSET))
                .add(right.scale(side))
                .add(up.scale(-MUZZLE_DOWN_OFFSET));
        // Checks for blocks between eye and muzzle. If one is hit, the muzzle falls back to 0.3
        // blocks ahead of the eye, so bullets are not spawned beyond or inside a wall.
        BlockHitResult blocked = level.clip(new ClipContext(eye, muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blocked.getType() != HitResult.Type.MISS) {
            LOGGER.debug("Machine gun muzzle blocked player={} fallback=eye", player.getId());
            return eye.add(lookDirection.scale(0.3));
        }
        return muzzle;
    }

    /**
     * First ray-casts blocks out to 72 blocks, then checks living entities in the segment's box
     * grown by 6 blocks, skipping the shooter, dead entities and allies. Each candidate's box,
     * grown by 0.09, is clipped against the segment, and the closest hit replaces the end point.
     * Squared distances are compared, which keeps the same order as real distances.
     */
    private Vec3 findAimPoint(ServerLevel level, Player player, Vec3 start, Vec3 direction) {
        Vec3 maxEnd = start.add(direction.scale(MAX_TARGET_RANGE));
        BlockHitResult blockHit = level.clip(new ClipContext(start, maxEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? maxEnd : blockHit.getLocation();
        Vec3 aimPoint = end;
        double nearestDistance = start.distanceToSqr(end);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(6.0),
                candidate -> candidate != player && candidate.isAlive() && !player.isAlliedTo(candidate))) {
            Vec3 hitPoint = target.getBoundingBox().inflate(0.09).clip(start, end).orElse(null);
            if (hitPoint == null) continue;
            double distance = start.distanceToSqr(hitPoint);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                aimPoint = hitPoint;
            }
        }
        return aimPoint;
    }

    /**
     * A centre shot and its eight neighbours; the first value scales the right vector and the
     * second scales the up vector in fireVolley.
     */
    private static final int[][] VOLLEY_PATTERN = {
            {0, 0}, {0, 1}, {0, -1}, {-1, 0}, {1, 0}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };
}
