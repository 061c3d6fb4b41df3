/*
 * Wires the mod into NeoForge at load time: the constructor attaches each registry holder from the
 * registry package to the mod event bus, subscribes the attribute, creative-tab and two
 * network-payload handlers, and registers the server config spec from MechafaunaConfig.
 */
package com.hp.mechafauna;

import com.hp.mechafauna.network.DroneControlPayload;
import com.hp.mechafauna.network.FireSupportPayload;
import com.hp.mechafauna.registry.ModArmorMaterials;
import com.hp.mechafauna.registry.ModEntities;
import com.hp.mechafauna.registry.ModItems;
import com.hp.mechafauna.registry.ModParticles;
import com.hp.mechafauna.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/** NeoForge 模组主入口：注册所有内容并挂载网络负载。 */
@Mod(Mechafauna.MOD_ID)
public final class Mechafauna {
    /** 模组 id，与资源命名空间保持一致。 */
    public static final String MOD_ID = "mechafauna";

    public Mechafauna(IEventBus modEventBus, ModContainer modContainer) {
        // 注册（延迟注册表集中在 registry 包，主类只负责挂载）。
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModItems.CREATIVE_MODE_TABS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        // The bus works out each listener's event type from the method's parameter, so these
        // handlers run later, when the bus posts those events, not during this constructor.
        modEventBus.addListener(ModEntities::registerAttributes);
        modEventBus.addListener(ModItems::addSpawnEggsToCreativeTab);
        modEventBus.addListener(DroneControlPayload::register);
        modEventBus.addListener(FireSupportPayload::register);

        modContainer.registerConfig(ModConfig.Type.SERVER, MechafaunaConfig.SPEC);
    }
}
