/*
 * Declares the mod's entity types in one deferred register, each with a hitbox, mob category,
 * client tracking range and, for some, a position update interval or save and summon limits. The
 * builders run lazily when the register fires. registerAttributes then supplies default attributes
 * for the ten living types. The four MISC types receive no attributes there. Holders resolve with
 * get(), so attribute registration depends on the entity types already existing.
 */
package com.hp.mechafauna.registry;

import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.HeavyMech;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.MechStrikeZone;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismBeam;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.RideableMechanicalWolf;
import com.hp.mechafauna.entity.SaucerLaserStrike;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "mechafauna");

    /**
     * CREATURE, unlike the hostile MECHANICAL_WOLF, places this variant in the passive mob
     * category. The passenger attachment lifts the seat 0.9 blocks above the entity origin, inside
     * its 1.2-block height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RideableMechanicalWolf>> RIDEABLE_MECHANICAL_WOLF =
            ENTITY_TYPES.register(
                    "rideable_mechanical_wolf",
                    () -> EntityType.Builder.of(RideableMechanicalWolf::new, MobCategory.CREATURE)
                            .sized(1.25F, 1.2F)
                            .passengerAttachments(new Vec3(0.0, 0.9, 0.0))
                            .clientTrackingRange(10)
                            .build("mechafauna:rideable_mechanical_wolf")
            );

    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalWolf>> MECHANICAL_WOLF =
            ENTITY_TYPES.register(
                    "mechanical_wolf",
                    () -> EntityType.Builder.of(MechanicalWolf::new, MobCategory.MONSTER)
                            .sized(1.25F, 1.2F)
                            .clientTrackingRange(10)
                            .build("mechafauna:mechanical_wolf")
            );

    /**
     * sized takes width then height: 2.4 blocks wide by 1.9 tall. clientTrackingRange is measured
     * in chunks, so 12 means clients track the tank up to 192 blocks away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalTank>> MECHANICAL_TANK =
            ENTITY_TYPES.register(
                    "mechanical_tank",
                    () -> EntityType.Builder.of(MechanicalTank::new, MobCategory.MONSTER)
                            .sized(2.4F, 1.9F)
                            .clientTrackingRange(12)
                            .build("mechafauna:mechanical_tank")
            );

    /**
     * A negative y attachment of -0.46 hangs the rider below the drone's origin rather than
     * seating them on top. An offset of -0.2875 on the attachment z axis shifts the rider along
     * the drone's length.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalDrone>> MECHANICAL_DRONE =
            ENTITY_TYPES.register(
                    "mechanical_drone",
                    () -> EntityType.Builder.of(MechanicalDrone::new, MobCategory.MONSTER)
                            .sized(2.4F, 1.4F)
                            .passengerAttachments(new Vec3(0.0, -0.46, -0.2875))
                            .clientTrackingRange(12)
                            .build("mechafauna:mechanical_drone")
            );

    /**
     * Uses the same hitbox and rider attachment as MECHANICAL_DRONE, so a rider hangs in the same
     * spot on either drone.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MilitaryDrone>> MILITARY_DRONE =
            ENTITY_TYPES.register(
                    "military_drone",
                    () -> EntityType.Builder.of(MilitaryDrone::new, MobCategory.MONSTER)
                            .sized(2.4F, 1.4F)
                            .passengerAttachments(new Vec3(0.0, -0.46, -0.2875))
                            .clientTrackingRange(12)
                            .build("mechafauna:military_drone")
            );

    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSpider>> MECHANICAL_SPIDER =
            ENTITY_TYPES.register(
                    "mechanical_spider",
                    () -> EntityType.Builder.of(MechanicalSpider::new, MobCategory.MONSTER)
                            .sized(1.35F, 0.9F)
                            .clientTrackingRange(10)
                            .build("mechafauna:mechanical_spider")
            );

    /**
     * The tallest regular mob here at 3.5 blocks, tracked up to 16 chunks (256 blocks).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HeavyMech>> HEAVY_MECH =
            ENTITY_TYPES.register(
                    "heavy_mech",
                    () -> EntityType.Builder.of(HeavyMech::new, MobCategory.MONSTER)
                            .sized(2.0F, 3.5F)
                            .clientTrackingRange(16)
                            .build("mechafauna:heavy_mech")
            );

    public static final DeferredHolder<EntityType<?>, EntityType<FlameCrawler>> FLAME_CRAWLER =
            ENTITY_TYPES.register(
                    "flame_crawler",
                    () -> EntityType.Builder.of(FlameCrawler::new, MobCategory.MONSTER)
                            .sized(3.1F, 1.8F)
                            .clientTrackingRange(12)
                            .build("mechafauna:flame_crawler")
            );

    public static final DeferredHolder<EntityType<?>, EntityType<PrismSentinel>> PRISM_SENTINEL =
            ENTITY_TYPES.register(
                    "prism_sentinel",
                    () -> EntityType.Builder.of(PrismSentinel::new, MobCategory.MONSTER)
                            .sized(1.45F, 1.55F)
                            .clientTrackingRange(12)
                            .build("mechafauna:prism_sentinel")
            );

    /**
     * The boss hitbox is 10.4 by 5.6 blocks. A tracking range of 32 chunks keeps it visible from
     * far away. updateInterval(1) sends its position every tick instead of at the builder default,
     * so its motion looks smooth to clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlyingSaucerBoss>> FLYING_SAUCER_BOSS =
            ENTITY_TYPES.register(
                    "flying_saucer_boss",
                    () -> EntityType.Builder.of(FlyingSaucerBoss::new, MobCategory.MONSTER)
                            .sized(10.4F, 5.6F)
                            .clientTrackingRange(32)
                            .updateInterval(1)
                            .build("mechafauna:flying_saucer_boss")
            );

    /**
     * A tracking range of 64 chunks means clients far beyond the boss's own range still receive
     * strikes. noSave keeps strikes out of chunk data, so they vanish on unload instead of
     * persisting.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SaucerLaserStrike>> SAUCER_LASER_STRIKE =
            ENTITY_TYPES.register(
                    "saucer_laser_strike",
                    () -> EntityType.Builder.of(SaucerLaserStrike::new, MobCategory.MISC)
                            .sized(0.1F, 0.1F)
                            .clientTrackingRange(64)
                            .updateInterval(1)
                            .noSave()
                            .build("mechafauna:saucer_laser_strike")
            );

    /**
     * updateInterval(20) sends position once per second (20 ticks). noSummon blocks creating it
     * through summon commands, and noSave drops it on unload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechStrikeZone>> MECH_STRIKE_ZONE =
            ENTITY_TYPES.register(
                    "mech_strike_zone",
                    () -> EntityType.Builder.of(MechStrikeZone::new, MobCategory.MISC)
                            .sized(0.1F, 0.1F)
                            .clientTrackingRange(10)
                            .updateInterval(20)
                            .noSave()
                            .noSummon()
                            .build("mechafauna:mech_strike_zone")
            );

    /**
     * Unlike the strike and beam types, this projectile is saved with its chunk. Its position is
     * updated every tick so fast flight stays accurate on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechProjectile>> MECH_PROJECTILE =
            ENTITY_TYPES.register(
                    "mech_projectile",
                    () -> EntityType.Builder.of(MechProjectile::new, MobCategory.MISC)
                            .sized(0.28F, 0.28F)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("mechafauna:mech_projectile")
            );

    /**
     * Builder call order does not matter here: noSave and noSummon just set flags before build
     * reads them.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrismBeam>> PRISM_BEAM =
            ENTITY_TYPES.register(
                    "prism_beam",
                    () -> EntityType.Builder.of(PrismBeam::new, MobCategory.MISC)
                            .noSave()
                            .noSummon()
                            .sized(0.1F, 0.1F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build("mechafauna:prism_beam")
            );

    private ModEntities() {
    }

    /**
     * Each living type needs an entry here, or it has no default attribute supplier when spawned.
     * Calling get() works because this event fires after the entity type registry is populated.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(RIDEABLE_MECHANICAL_WOLF.get(), RideableMechanicalWolf.createAttributes().build());
        event.put(MECHANICAL_WOLF.get(), MechanicalWolf.createAttributes().build());
        event.put(MECHANICAL_TANK.get(), MechanicalTank.createAttributes().build());
        event.put(MECHANICAL_DRONE.get(), MechanicalDrone.createAttributes().build());
        event.put(MILITARY_DRONE.get(), MilitaryDrone.createAttributes().build());
        event.put(MECHANICAL_SPIDER.get(), MechanicalSpider.createAttributes().build());
        event.put(HEAVY_MECH.get(), HeavyMech.createAttributes().build());
        event.put(FLAME_CRAWLER.get(), FlameCrawler.createAttributes().build());
        event.put(PRISM_SENTINEL.get(), PrismSentinel.createAttributes().build());
        event.put(FLYING_SAUCER_BOSS.get(), FlyingSaucerBoss.createAttributes().build());
    }
}
