// Stand-in for Minecraft 1.21.1's BuiltInRegistries: plain, written from the mod's callers; filled by the vanilla constants and the mods' DeferredRegisters.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

/**
 * Holds only these seven registries, unlike vanilla's, which holds many more.
 */
public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = new Registry<>(Registries.ARMOR_MATERIAL);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);

    /** Every built-in registry, in the order the loader fills them. */
    public static final List<Registry<?>> REGISTRIES = List.of(
            SOUND_EVENT, PARTICLE_TYPE, ENTITY_TYPE, ARMOR_MATERIAL, DATA_COMPONENT_TYPE, ITEM, CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }

    /** The built-in registry with that key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> registry : REGISTRIES) {
            if (registry.key().equals(key)) {
                return (Registry<T>) registry;
            }
        }
        return null;
    }

    /** Registers the vanilla constants the mod names (sounds, components, items, creative tabs). */
    public static void bootstrap() {
        net.minecraft.sounds.SoundEvents.bootstrap();
        net.minecraft.core.component.DataComponents.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        net.minecraft.world.item.CreativeModeTabs.bootstrap();
    }
}
