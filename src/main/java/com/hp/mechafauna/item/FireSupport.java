/*
 * Turns the mech armor pieces a server player wears into summoned support, one support per
 * matching slot, each gated by that armor item's own cooldown. activate reads all four armor slots
 * and, for each piece that is the matching mech item, passes tryActivate a cooldown (halved by the
 * armor upgrade) and a summon lambda. The cooldown starts only when that lambda reports a spawn.
 * The helmet spawns one drone ahead of the player and the chestplate places one laser strike.
 * Leggings and boots each spawn a mirrored pair at the player's sides through summonPair. The
 * slots are checked independently, so one call can trigger up to four supports.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.SaucerLaserStrike;
import com.hp.mechafauna.registry.ModEntities;
import com.hp.mechafauna.registry.ModItems;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class FireSupport {

    public static final int COOLDOWN_TICKS = 400; // 20 seconds for the helmet, leggings and boots supports.
    public static final int CHEST_COOLDOWN_TICKS = 200; // 10 seconds for the chestplate laser strike.
    public static final int DURATION_TICKS   = 400; // 20 seconds support entity living.

    private FireSupport() {}

    /**
     * Each slot is tested and fired on its own, so a piece still on cooldown is skipped without
     * blocking the others in the same call.
     */
    public static void activate(ServerPlayer player) {
        ItemStack helmet  = player.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack chest   = player.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack legs    = player.getItemBySlot(EquipmentSlot.LEGS);
        ItemStack boots   = player.getItemBySlot(EquipmentSlot.FEET);

        if (helmet.is(ModItems.MECH_HELMET.get())) {
            tryActivate(player, ModItems.MECH_HELMET.get(), cooldown(helmet, COOLDOWN_TICKS), () -> summonDrone(player));
        }
        if (chest.is(ModItems.MECH_CHESTPLATE.get())) {
            tryActivate(player, ModItems.MECH_CHESTPLATE.get(), cooldown(chest, CHEST_COOLDOWN_TICKS), () -> summonLaser(player));
        }
        if (legs.is(ModItems.MECH_LEGGINGS.get())) {
            tryActivate(player, ModItems.MECH_LEGGINGS.get(), cooldown(legs, COOLDOWN_TICKS), () -> summonSpiders(player));
        }
        if (boots.is(ModItems.MECH_BOOTS.get())) {
            tryActivate(player, ModItems.MECH_BOOTS.get(), cooldown(boots, COOLDOWN_TICKS), () -> summonPrisms(player));
        }
    }

    /**
     * Integer halving, so an upgraded piece waits 200 ticks instead of 400, or 100 instead of 200
     * for the chestplate; an odd base would round down.
     */
    private static int cooldown(ItemStack armorStack, int baseCooldown) {
        return ReinforcementCoreItem.hasArmorCooldownUpgrade(armorStack) ? baseCooldown / 2 : baseCooldown;
    }

    /**
     * The cooldown is checked before the action runs, so a cooling item summons nothing. It is
     * added only when the action returns true, so a failed create or a rejected spawn leaves the
     * item ready for the next try.
     */
    private static void tryActivate(ServerPlayer player, Item item, int cooldown, BooleanSupplier action) {
        if (player.getCooldowns().isOnCooldown(item)) return;
        if (action.getAsBoolean()) {
            player.getCooldowns().addCooldown(item, cooldown);
        }
    }

    // --- Helmet: Military Drone ---
    private static boolean summonDrone(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        MilitaryDrone drone = ModEntities.MILITARY_DRONE.get().create(level);
        // A null create means nothing can spawn; returning false keeps the helmet off cooldown.
        if (drone == null) return false;
        Vec3 look = player.getLookAngle();
        drone.setOwner(player);
        drone.limitLife(DURATION_TICKS);
        // Offsets use only the horizontal parts of the unit look vector without renormalizing, so
        // looking straight down gives look.x and look.z near 0 and the drone sits directly above
        // the player rather than 2.5 blocks ahead.
        drone.moveTo(player.getX() + look.x * 2.5, player.getY() + 1.2, player.getZ() + look.z * 2.5, player.getYRot(), 0f);
        return level.addFreshEntity(drone);
    }

    // --- Chest: Saucer Laser Strike ---
    private static boolean summonLaser(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        SaucerLaserStrike laser = ModEntities.SAUCER_LASER_STRIKE.get().create(level);
        if (laser == null) return false;
        // Where the strike lands is decided entirely by placeAt.
        laser.placeAt(player);
        return level.addFreshEntity(laser);
    }

    // --- Legs: Mechanical Spider x2 ---
    private static boolean summonSpiders(ServerPlayer player) {
            MechanicalSpider first = ModEntities.MECHANICAL_SPIDER.get().create(player.serverLevel());

            // A height of 0.0 puts both spiders at the player's foot level, 1.6 blocks to either
            // side.
            return summonPair(player, first, 0.0, (spider, side) -> {
                    spider.setSummonerUUID(player.getUUID());
                    spider.limitLife(DURATION_TICKS);
            });
    }

    // --- Boots: Prism Sentinel x2 ---
    private static boolean summonPrisms(ServerPlayer player) {
            PrismSentinel first = ModEntities.PRISM_SENTINEL.get().create(player.serverLevel());

            // These spawn 1.6 blocks above the player's feet, unlike the spiders.
            return summonPair(player, first, 1.6, (prism, side) -> prism.assignSupport(player, DURATION_TICKS));
    }

    /**
     * Index 0 uses the given entity on the +side; index 1 creates a new entity of the same type on
     * the −side. Returns true if at least one of the two was added, so the cooldown applies even
     * when only one spawns. A null first means nothing is spawned and false is returned.
     */
    private static <T extends Mob> boolean summonPair(ServerPlayer player, T first, double height, PairSetup<T> setup) {
            if (first == null) return false;
            Vec3 side = sideOf(player);
            boolean spawned = false;
            for (int i = 0; i < 2; i++) {
                    // If the second create returns null, the loop skips it and only the first
                    // entity is spawned.
                    T entity = i == 0 ? first : copyType(player, first);
                    if (entity == null) continue;
                    double sign = i == 0 ? 1 : -1;
                    // Setup runs before moveTo and addFreshEntity, so owner and lifetime are
                    // already set when the entity enters the level.
                    setup.prepare(entity, sign);
                    // Example: facing +z gives look (0,0,1) and side (−1,0,0), so the first entity
                    // lands at x−1.6 and the second at x+1.6.
                    entity.moveTo(player.getX() + side.x * 1.6 * sign, player.getY() + height, player.getZ() + side.z * 1.6 * sign, player.getYRot(), 0f);
                    spawned |= player.serverLevel().addFreshEntity(entity);
            }
            return spawned;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Mob> T copyType(ServerPlayer player, T sample) {
            // The new entity comes from the sample's own EntityType, which is why the cast back to
            // T is unchecked.
            return (T) sample.getType().create(player.serverLevel());
    }

    private static Vec3 sideOf(ServerPlayer player) {
            Vec3 look = player.getLookAngle();
            // Rotates the look vector 90° about the vertical axis in the horizontal plane, giving
            // the perpendicular line along which the pair is spread.
            Vec3 side = new Vec3(-look.z, 0, look.x);
            // Looking straight up or down leaves both horizontal components near zero. A squared
            // length under 1.0E-4 (horizontal length under 0.01) cannot be normalized usefully, so
            // world +x is used instead.
            if (side.lengthSqr() < 1.0E-4) return new Vec3(1, 0, 0);
            return side.normalize();
    }

    @FunctionalInterface
    private interface PairSetup<T extends Mob> {
        void prepare(T entity, double side);
    }
}
