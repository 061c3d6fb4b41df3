/*
 * Renders the flame crawler through a GeckoLib model named "flame_crawler" and keeps it from being
 * culled while its flame window is active.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlameCrawler;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class FlameCrawlerRenderer extends GeoEntityRenderer<FlameCrawler> {
    public FlameCrawlerRenderer(EntityRendererProvider.Context context) {
        super(context, new MechModel<>("flame_crawler"));
    }

    @Override
    public boolean shouldRender(FlameCrawler entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // Because && binds tighter than ||, the fallback applies only during the flame window: it
        // still checks the entity's own distance rule, then tests the bounding box grown by 9
        // blocks in every direction against the frustum, so the entity stays drawn when only that
        // surrounding area is on screen.
        return super.shouldRender(entity, frustum, cameraX, cameraY, cameraZ)
                || entity.isFlameWindow()
                && entity.shouldRender(cameraX, cameraY, cameraZ)
                && frustum.isVisible(entity.getBoundingBox().inflate(9.0D));
    }
}
