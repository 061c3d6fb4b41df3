/*
 * Draws the rideable mechanical wolf through GeckoLib, using a private model that returns fixed
 * geometry, texture and animation locations under the mechafauna namespace. The constructor also
 * sets a 0.55 shadow radius.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.RideableMechanicalWolf;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RideableMechanicalWolfRenderer extends GeoEntityRenderer<RideableMechanicalWolf> {
    public RideableMechanicalWolfRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        shadowRadius = 0.55F;
    }

    /**
     * Each method ignores its entity argument, so every wolf shares one model, texture and
     * animation set no matter what state it is in.
     */
    private static final class Model extends GeoModel<RideableMechanicalWolf> {
        private static final ResourceLocation GEO = ResourceLocation.fromNamespaceAndPath("mechafauna", "geo/mechanical_wolf.geo.json");
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mechafauna", "textures/entity/mechanical_wolf.png");
        private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("mechafauna", "animations/mechanical_wolf.animation.json");

        @Override
        public ResourceLocation getModelResource(RideableMechanicalWolf entity) {
            return GEO;
        }

        @Override
        public ResourceLocation getTextureResource(RideableMechanicalWolf entity) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(RideableMechanicalWolf entity) {
            return ANIMATION;
        }
    }
}
