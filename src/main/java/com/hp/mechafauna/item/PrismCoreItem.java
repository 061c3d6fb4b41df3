/*
 * Fires a held laser. use starts a held use of up to MAX_FIRE_TICKS unless the item is on
 * cooldown, and each server tick onUseTick calls fireLaser. fireLaser aims a ray from below the
 * eyes toward the look point at full range, cuts it at the first block, and creates or updates a
 * PrismBeam found near the player for the visual. Every DAMAGE_INTERVAL ticks it also hurts and
 * ignites the living targets, or their pickable parts, that the ray crosses, nearest first.
 * Releasing early and running to the end both start the same cooldown.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.PrismBeam;
import com.hp.mechafauna.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

public final class PrismCoreItem extends Item {
    /**
     * Also returned as the use duration, so MAX_FIRE_TICKS minus the remaining ticks counts the
     * ticks already spent firing.
     */
    private static final int MAX_FIRE_TICKS = 100;
    private static final int COOLDOWN_TICKS = 100;
    /**
     * Example: remainingUseTicks 95 gives usedTicks 5, and 5 % 5 == 0 makes it a damage tick; 94
     * gives 6, which only redraws the beam.
     */
    private static final int DAMAGE_INTERVAL = 5;
    private static final double LASER_RANGE = 24.0;
    private static final double BEAM_DROP = 0.45;
    private static final float LASER_DAMAGE = 4.0f;

    public PrismCoreItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        // The use keeps ticking until the player releases it or the duration runs out, and each
        // path ends in beginCooldown.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) { return MAX_FIRE_TICKS; }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Only players on the server fire; client ticks and other living users do nothing here.
        if (!(entity instanceof Player player) || !(level instanceof ServerLevel server)) return;
        int usedTicks = MAX_FIRE_TICKS - remainingUseTicks;
        fireLaser(server, player, usedTicks % DAMAGE_INTERVAL == 0);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        beginCooldown(entity);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        beginCooldown(entity);
        return stack;
    }

    private void beginCooldown(LivingEntity entity) {
        if (entity instanceof Player player) player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
    }

    private void fireLaser(ServerLevel level, Player player, boolean damage) {
        Vec3 eye = player.getEyePosition();
        Vec3 aimPoint = eye.add(player.getLookAngle().scale(LASER_RANGE));
        Vec3 origin = eye.subtract(0.0, BEAM_DROP, 0.0);
        Vec3 direction = aimPoint.subtract(origin);
        // If origin and aim point almost coincide, normalizing would be unstable, so the raw look
        // vector is used instead.
        direction = direction.lengthSqr() < 1.0E-6 ? player.getLookAngle() : direction.normalize();
        Vec3 maxEnd = origin.add(direction.scale(LASER_RANGE));
        // COLLIDER with Fluid.NONE means water and lava do not stop the beam; only solid collision
        // shapes do.
        BlockHitResult blockHit = level.clip(new ClipContext(origin, maxEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? maxEnd : blockHit.getLocation();
        float beamLength = (float) origin.distanceTo(end);
        float horizontal = (float) Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Example: direction (0, 0, 1) gives yaw 0 and pitch 0; straight up (0, 1, 0) has
        // horizontal 0, so pitch = -atan2(1, 0) = -90 degrees.
        float yaw = (float) Math.toDegrees(-Mth.atan2(direction.x, direction.z));
        float pitch = (float) Math.toDegrees(-Math.atan2(direction.y, horizontal));

        // The beam entity is reused each tick while one owned by this player is within reach,
        // instead of adding a new entity per tick.
        PrismBeam beam = activeBeam(level, player);
        if (beam == null) {
            beam = ModEntities.PRISM_BEAM.get().create(level);
            // When no beam can be created, this tick draws nothing and deals no damage.
            if (beam == null) return;
            beam.configure(player, origin, yaw, pitch, beamLength);
            level.addFreshEntity(beam);
        } else {
            beam.configure(player, origin, yaw, pitch, beamLength);
        }
        if (!damage) return;

        List<TargetHit> hits = new ArrayList<>();
        // The box around the segment, widened by 6, is only a coarse filter; collectHit does the
        // exact ray test. The player, dead entities and allies are excluded.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(origin, end).inflate(6.0),
                candidate -> candidate != player && candidate.isAlive() && !player.isAlliedTo(candidate))) {
            // On multipart entities only the pickable parts are ray-tested, not the parent's own
            // box.
            if (target.isMultipartEntity() && target.getParts() != null) {
                for (PartEntity<?> part : target.getParts()) {
                    if (part.isPickable()) collectHit(hits, part, origin, end);
                }
            } else {
                collectHit(hits, target, origin, end);
            }
        }
        // Every hit is still damaged; sorting only makes nearer targets take the hit first.
        hits.sort(Comparator.comparingDouble(TargetHit::distanceSquared));
        DamageSource source = player.damageSources().playerAttack(player);
        for (TargetHit hit : hits) {
            // Fire goes on the owning entity when a part is struck, since parts are not living
            // entities themselves. Its hurt cooldown (10 ticks) outlasts the damage interval, so it
            // is cleared, or every second hit would be refused.
            Entity burning = hit.target() instanceof PartEntity<?> part ? part.getParent() : hit.target();
            burning.invulnerableTime = 0;
            // A refused hit, such as against an invulnerable target, skips ignition.
            if (!hit.target().hurt(source, LASER_DAMAGE)) continue;
            if (burning instanceof LivingEntity living) living.igniteForSeconds(2.0f);
        }
    }

    private void collectHit(List<TargetHit> hits, Entity target, Vec3 origin, Vec3 end) {
        // Widening by 0.09 lets a beam that grazes the edge of a box still count.
        AABB targetBox = target.getBoundingBox().inflate(0.09);
        // An origin already inside the box counts as a hit at distance 0; otherwise AABB.clip
        // gives the entry point, or empty when the segment misses.
        Vec3 hitPoint = targetBox.contains(origin) ? origin : targetBox.clip(origin, end).orElse(null);
        if (hitPoint != null) hits.add(new TargetHit(target, origin.distanceToSqr(hitPoint)));
    }

    private PrismBeam activeBeam(ServerLevel level, Player player) {
        // If several owned beams are in range, the first one returned is reused.
        return level.getEntitiesOfClass(PrismBeam.class, player.getBoundingBox().inflate(4.0),
                        beam -> beam.ownedBy(player))
                .stream().findFirst().orElse(null);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<net.minecraft.network.chat.Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.mechafauna.prism_core.tooltip"));
    }

    private record TargetHit(Entity target, double distanceSquared) {}
}
