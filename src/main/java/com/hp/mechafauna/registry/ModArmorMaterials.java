/*
 * Registers the single "mech" armor material in the mechafauna namespace. It uses per-slot defense
 * from defense(), enchantability 12, the netherite equip sound, mechanical scrap as the repair
 * item, one texture layer, toughness 2.0 and knockback resistance 0.15. The material is built
 * lazily, only when the register resolves it.
 */
package com.hp.mechafauna.registry;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModArmorMaterials {
    private ModArmorMaterials() {
    }

    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(BuiltInRegistries.ARMOR_MATERIAL, "mechafauna");

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MECH = ARMOR_MATERIALS.register(
            "mech",
            () -> new ArmorMaterial(
                    defense(),
                    12,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(new ItemLike[]{ModItems.MECHANICAL_SCRAP.get()}),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("mechafauna", "mech"))),
                    2.0F,
                    0.15F
            )
    );

    /**
     * Builds a fresh map on every call. BODY is the slot vanilla uses for animal body armor, which
     * here gets 11 points, more than any player slot.
     */
    private static EnumMap<ArmorItem.Type, Integer> defense() {
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.HELMET, 3);
        defense.put(ArmorItem.Type.CHESTPLATE, 8);
        defense.put(ArmorItem.Type.LEGGINGS, 6);
        defense.put(ArmorItem.Type.BOOTS, 3);
        defense.put(ArmorItem.Type.BODY, 11);
        return defense;
    }
}
