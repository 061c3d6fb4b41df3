/*
 * Draws a saucer laser strike as a ground beam, passing the geometry work to
 * FlyingSaucerRenderer.renderGroundLaser with its GLOW buffer. The beam runs from BEAM_HEIGHT
 * above the entity down to its impact point. Both ends are relative to the interpolated entity
 * position, and the beam is animated by the strike's laser tick plus the partial tick.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.SaucerLaserStrike;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class SaucerLaserStrikeRenderer extends EntityRenderer<SaucerLaserStrike> {
    public SaucerLaserStrikeRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.0F;
    }

    @Override
    public void render(SaucerLaserStrike entity, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        Vec3 start = entity.getPosition(partialTicks);
        Vec3 sourceOffset = new Vec3(0.0D, SaucerLaserStrike.BEAM_HEIGHT, 0.0D);
        // The impact point is a world position, so it is shifted into the entity-centred pose
        // space the beam is drawn in.
        Vec3 endOffset = entity.getImpact().subtract(start);
        FlyingSaucerRenderer.renderGroundLaser(bufferSource.getBuffer(FlyingSaucerRenderer.GLOW),
                poseStack.last().pose(), sourceOffset, endOffset, entity.getLaserTick() + partialTicks);
    }

    @Override
    public ResourceLocation getTextureLocation(SaucerLaserStrike entity) {
        // Required by the base renderer; render never binds this texture, because the beam uses
        // the GLOW render type.
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
