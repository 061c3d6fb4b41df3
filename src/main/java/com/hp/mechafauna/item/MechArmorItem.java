/*
 * Defines one mech armor item per slot type, made from the MECH material, drawn through GeckoLib
 * with a lazily created MechArmorRenderer and no animation controllers. Its tooltip gives a
 * per-slot description that shows the player's fire-support key binding. When the stack carries
 * the armor cooldown upgrade, it adds a gold line; FireSupport reads that same upgrade to halve
 * the piece's cooldown.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.client.renderer.MechArmorRenderer;
import com.hp.mechafauna.registry.ModArmorMaterials;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class MechArmorItem extends ArmorItem implements GeoItem {

    /**
     * type.getDurability multiplies this base by the slot's factor, so a chestplate gets 37 × 16 =
     * 592 durability.
     */
    private static final int DURABILITY_BASE = 37;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MechArmorItem(Type type) {
        super(ModArmorMaterials.MECH, type, new Properties()
                .durability(type.getDurability(DURABILITY_BASE)));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // One renderer instance is created on the first call and returned for any entity, slot or
        // original model passed in.
        consumer.accept(new GeoRenderProvider() {

            private MechArmorRenderer renderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity,
                                                                                 ItemStack itemStack,
                                                                                 @Nullable EquipmentSlot equipmentSlot,
                                                                                 @Nullable HumanoidModel<T> original) {
                if (this.renderer == null) {
                    this.renderer = new MechArmorRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations.
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Any armor type other than the four humanoid slots gets a null key and therefore no
        // description line.
        String key = switch (this.type) {
            case HELMET -> "item.mechafauna.mech_helmet.tooltip";
            case CHESTPLATE -> "item.mechafauna.mech_chestplate.tooltip";
            case LEGGINGS -> "item.mechafauna.mech_leggings.tooltip";
            case BOOTS -> "item.mechafauna.mech_boots.tooltip";
            default -> null;
        };
        if (key != null) {
            // The key-binding component is passed as a translation argument, so the text shows
            // whatever key the player has bound to fire support.
            tooltip.add(Component.translatable(key,
                    Component.keybind("key.mechafauna.fire_support"))
                    .withStyle(ChatFormatting.GRAY));
        }
        // The same check that FireSupport uses to halve this piece's cooldown, so the gold line
        // appears exactly when the halving applies.
        if (ReinforcementCoreItem.hasArmorCooldownUpgrade(stack)) {
            tooltip.add(Component.translatable("item.mechafauna.reinforcement_core.armor_upgrade")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
