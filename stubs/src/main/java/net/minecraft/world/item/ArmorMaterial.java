// Stand-in for Minecraft 1.21.1's ArmorMaterial: plain, written from the mod's caller (ModArmorMaterials); registered through a DeferredRegister.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
        Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness, float knockbackResistance) {

    /** A texture layer of the armour, named by its asset id. */
    public record Layer(ResourceLocation assetName) {
    }
}
