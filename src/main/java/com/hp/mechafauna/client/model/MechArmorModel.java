/*
 * A GeckoLib model for MechArmorItem that gives every item the same fixed geometry, texture and
 * animation locations, all in the mechafauna namespace, without using the instance passed in.
 */
package com.hp.mechafauna.client.model;

import com.hp.mechafauna.item.MechArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class MechArmorModel extends GeoModel<MechArmorItem> {
    /**
     * The geometry, texture and animation files all share the armor/mech_armor base name.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("mechafauna", "geo/armor/mech_armor.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mechafauna", "textures/armor/mech_armor.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("mechafauna", "animations/armor/mech_armor.animation.json");

    @Override
    public ResourceLocation getModelResource(MechArmorItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MechArmorItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MechArmorItem animatable) {
        return ANIMATION;
    }
}
