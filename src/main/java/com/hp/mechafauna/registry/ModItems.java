/*
 * Registers the mod's items into a deferred item register under the "mechafauna" namespace, and
 * registers one creative tab into a second register. Each item is built by a supplier only when
 * the register runs, so these holders give nothing from get() until registration has happened. The
 * custom tab lists the non-egg items. The spawn eggs, kept in a private list, reach the vanilla
 * spawn egg tab only through addSpawnEggsToCreativeTab, which must be subscribed to the mod event
 * bus. Both registers must also be attached to that bus, or none of these entries exist.
 */
package com.hp.mechafauna.registry;

import com.hp.mechafauna.item.HeavyMechMachineGunItem;
import com.hp.mechafauna.item.MechArmorItem;
import com.hp.mechafauna.item.MechanicalSpiderThrowableItem;
import com.hp.mechafauna.item.MechanicalWolfSummonItem;
import com.hp.mechafauna.item.PrismCoreItem;
import com.hp.mechafauna.item.ReinforcementCoreItem;
import com.hp.mechafauna.item.WeaponizedDroneItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's items and its creative tab. Ids match the lang keys, e.g. "mech_helmet" for
 * item.mechafauna.mech_helmet.
 */
public final class ModItems {
    /**
     * Static fields initialise in textual order, so this register must stay above every holder and
     * above SPAWN_EGGS. If it moved below them, their register calls would run against a null
     * field during class initialisation.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mechafauna");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mechafauna");

    /**
     * The four armour pieces share one item class and differ only by the ArmorItem slot type
     * passed to its constructor.
     */
    public static final DeferredHolder<Item, MechArmorItem> MECH_HELMET =
            ITEMS.register("mech_helmet", () -> new MechArmorItem(ArmorItem.Type.HELMET));
    public static final DeferredHolder<Item, MechArmorItem> MECH_CHESTPLATE =
            ITEMS.register("mech_chestplate", () -> new MechArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final DeferredHolder<Item, MechArmorItem> MECH_LEGGINGS =
            ITEMS.register("mech_leggings", () -> new MechArmorItem(ArmorItem.Type.LEGGINGS));
    public static final DeferredHolder<Item, MechArmorItem> MECH_BOOTS =
            ITEMS.register("mech_boots", () -> new MechArmorItem(ArmorItem.Type.BOOTS));
    /**
     * The constructor reference is only a supplier. The gun is constructed when the register
     * fires, not when this class loads.
     */
    public static final DeferredHolder<Item, HeavyMechMachineGunItem> HEAVY_MECH_MACHINE_GUN =
            ITEMS.register("heavy_mech_machine_gun", HeavyMechMachineGunItem::new);
    public static final DeferredHolder<Item, ReinforcementCoreItem> REINFORCEMENT_CORE =
            ITEMS.register("reinforcement_core", ReinforcementCoreItem::new);
    /** Repair ingredient of the mech armour material. */
    public static final DeferredHolder<Item, Item> MECHANICAL_SCRAP =
            ITEMS.register("mechanical_scrap", () -> new Item(new Item.Properties()));
    /**
     * Unlike the three holders below, this one is public, so other classes can reach it through
     * ModItems.
     */
    public static final DeferredHolder<Item, MechanicalWolfSummonItem> MECHANICAL_WOLF_SUMMON =
            ITEMS.register("mechanical_wolf_summon", MechanicalWolfSummonItem::new);
    /**
     * Private, so outside this class only the tab below uses it through ModItems.
     */
    private static final DeferredHolder<Item, PrismCoreItem> PRISM_CORE =
            ITEMS.register("prism_core", PrismCoreItem::new);
    private static final DeferredHolder<Item, WeaponizedDroneItem> WEAPONIZED_DRONE =
            ITEMS.register("weaponized_drone", WeaponizedDroneItem::new);
    private static final DeferredHolder<Item, MechanicalSpiderThrowableItem> MECHANICAL_SPIDER_THROWABLE =
            ITEMS.register("mechanical_spider_throwable", MechanicalSpiderThrowableItem::new);

    /** One egg per living entity type, named "<entity>_spawn_egg". */
    private static final List<DeferredHolder<Item, DeferredSpawnEggItem>> SPAWN_EGGS = List.of(
            spawnEgg("rideable_mechanical_wolf", ModEntities.RIDEABLE_MECHANICAL_WOLF, 0x6B7178, 0x3FD0E0),
            spawnEgg("mechanical_wolf", ModEntities.MECHANICAL_WOLF, 0x6B7178, 0xD04030),
            spawnEgg("mechanical_tank", ModEntities.MECHANICAL_TANK, 0x4E5A3C, 0xC8A030),
            spawnEgg("mechanical_drone", ModEntities.MECHANICAL_DRONE, 0x8A9096, 0x3FD0E0),
            spawnEgg("military_drone", ModEntities.MILITARY_DRONE, 0x4E5A3C, 0x3FD0E0),
            spawnEgg("mechanical_spider", ModEntities.MECHANICAL_SPIDER, 0x303438, 0xE05020),
            spawnEgg("heavy_mech", ModEntities.HEAVY_MECH, 0x50565E, 0xE0B030),
            spawnEgg("flame_crawler", ModEntities.FLAME_CRAWLER, 0x3A3230, 0xF07020),
            spawnEgg("prism_sentinel", ModEntities.PRISM_SENTINEL, 0xD8E0F0, 0xB060F0),
            spawnEgg("flying_saucer_boss", ModEntities.FLYING_SAUCER_BOSS, 0xA0A8B0, 0x40F080));

    /**
     * The icon and display lambdas run when the game builds the tab, which is after registration,
     * so calling get() on the holders there is valid. The spawn eggs are not listed here.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MECHAFAUNA_TAB = CREATIVE_MODE_TABS.register(
            "mechafauna",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mechafauna"))
                    .icon(() -> new ItemStack(HEAVY_MECH_MACHINE_GUN.get()))
                    .displayItems((parameters, output) -> {
                        // Display order follows these accept calls, not registration order. Prism
                        // core, drone and spider come before the wolf summon even though they were
                        // registered after it.
                        output.accept(MECH_HELMET.get());
                        output.accept(MECH_CHESTPLATE.get());
                        output.accept(MECH_LEGGINGS.get());
                        output.accept(MECH_BOOTS.get());
                        output.accept(HEAVY_MECH_MACHINE_GUN.get());
                        output.accept(PRISM_CORE.get());
                        output.accept(WEAPONIZED_DRONE.get());
                        output.accept(MECHANICAL_SPIDER_THROWABLE.get());
                        output.accept(MECHANICAL_WOLF_SUMMON.get());
                        output.accept(REINFORCEMENT_CORE.get());
                        output.accept(MECHANICAL_SCRAP.get());
                    })
                    .build());

    /**
     * A private constructor, because the class only holds static registrations.
     */
    private ModItems() {
    }

    /**
     * Turns an entity id into a registry id, for example "heavy_mech" into "heavy_mech_spawn_egg".
     * The entity type is passed as a supplier to DeferredSpawnEggItem, so the egg does not need
     * the entity type to be resolved at item construction time.
     */
    private static DeferredHolder<Item, DeferredSpawnEggItem> spawnEgg(String entity,
            Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight) {
        return ITEMS.register(entity + "_spawn_egg",
                () -> new DeferredSpawnEggItem(type, background, highlight, new Item.Properties()));
    }

    /**
     * Mod-bus listener: puts the spawn eggs in the vanilla spawn egg tab.
     */
    public static void addSpawnEggsToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab being built. Matching the key means the eggs are added
        // to the spawn egg tab and ignored for every other tab.
        if (CreativeModeTabs.SPAWN_EGGS.equals(event.getTabKey())) {
            // Eggs are added in SPAWN_EGGS list order.
            SPAWN_EGGS.forEach(egg -> event.accept(egg.get()));
        }
    }
}
