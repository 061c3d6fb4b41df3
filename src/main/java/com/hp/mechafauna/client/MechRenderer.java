package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.AnimatedHostileMob;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The plain renderer of a mech mob with no effects of its own: the GeckoLib model named by
 * modelName (geo, texture and animation files follow that name, see MechModel).
 */
public final class MechRenderer<T extends AnimatedHostileMob & GeoAnimatable> extends GeoEntityRenderer<T> {
    /**
     * modelName must match the geo, texture and animation file names that MechModel builds from
     * it.
     */
    public MechRenderer(EntityRendererProvider.Context context, String modelName) {
        super(context, new MechModel<>(modelName));
    }
}
