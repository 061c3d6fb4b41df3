/*
 * Draws the heavy machine gun item with GeckoLib, through a private model that returns the same
 * fixed geo, texture and animation locations in the mechafauna namespace whatever item it is
 * given.
 */
package com.hp.mechafauna.client.renderer;

import com.hp.mechafauna.item.HeavyMechMachineGunItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib item renderer for the heavy machine gun; the item's "fire" controller picks the idle or
 * fire loop.
 */
public final class HeavyMechMachineGunRenderer extends GeoItemRenderer<HeavyMechMachineGunItem> {
    public HeavyMechMachineGunRenderer() {
        // Each renderer builds its own Model, but the locations that model returns are static
        // constants shared by all of them.
        super(new Model());
    }

    /**
     * The animatable argument is ignored by all three getters, so every use of the item draws the
     * same model and texture.
     */
    private static final class Model extends GeoModel<HeavyMechMachineGunItem> {
        /**
         * Paths are relative to the mechafauna assets namespace; moving or renaming a file means
         * changing its string here.
         */
        private static final ResourceLocation GEO =
                ResourceLocation.fromNamespaceAndPath("mechafauna", "geo/item/heavy_mech_machine_gun.geo.json");
        private static final ResourceLocation TEXTURE =
                ResourceLocation.fromNamespaceAndPath("mechafauna", "textures/item/heavy_mech_machine_gun.png");
        private static final ResourceLocation ANIMATION =
                ResourceLocation.fromNamespaceAndPath("mechafauna", "animations/item/heavy_mech_machine_gun.animation.json");

        @Override
        public ResourceLocation getModelResource(HeavyMechMachineGunItem animatable) {
            return GEO;
        }

        @Override
        public ResourceLocation getTextureResource(HeavyMechMachineGunItem animatable) {
            return TEXTURE;
        }

        /**
         * GeckoLib looks up the animations the item's controller plays by name in this file, so
         * those names must exist in it.
         */
        @Override
        public ResourceLocation getAnimationResource(HeavyMechMachineGunItem animatable) {
            return ANIMATION;
        }
    }
}
