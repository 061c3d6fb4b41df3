/*
 * Draws a prism beam as three nested translucent cylinders plus a ring at its far end, built from
 * the entity's beam pitch, yaw and length rather than from a model. The shapes use the sentinel
 * renderer's laser buffer and its cylinder and ring helpers. Every width and alpha is scaled by
 * one shared sine flicker.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.PrismBeam;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renders a prism laser beam from the entity's origin point. */
public final class PrismBeamRenderer extends EntityRenderer<PrismBeam> {

    public PrismBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(PrismBeam ent, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buf, int packedLight) {
        float t = ent.tickCount + pt;
        // Flicker oscillates between 0.82 and 1.0.
        float flicker = 0.82f + 0.18f * (0.5f + 0.5f * Mth.sin(t * 0.5f));
        Vec3 f = Vec3.directionFromRotation(ent.getBeamPitch(), ent.getBeamYaw());
        // For a near-vertical beam the cross product with world up is nearly zero, so a fixed X
        // axis is used as the side vector instead.
        Vec3 side = Math.abs(f.y) > 0.98
                ? new Vec3(1, 0, 0)
                : f.cross(new Vec3(0, 1, 0)).normalize();
        // side and up form the cross-section axes for the cylinders around f.
        Vec3 up = side.cross(f).normalize();

        VertexConsumer vc = buf.getBuffer(PrismSentinelRenderer.LASER);
        Matrix4f mat = pose.last().pose();
        double L = ent.getBeamLength();
        // Layers run from the widest, faintest one to a thin, near-white core, all starting at the
        // entity origin.
        PrismSentinelRenderer.cylinder(vc, mat, Vec3.ZERO, f, side, up, L,
                0.24 * flicker, 0.15f, 0.4f, 1f, 0.12f * flicker);
        PrismSentinelRenderer.cylinder(vc, mat, Vec3.ZERO, f, side, up, L,
                0.12 * flicker, 0.08f, 0.78f, 1f, 0.36f * flicker);
        PrismSentinelRenderer.cylinder(vc, mat, Vec3.ZERO, f, side, up, L,
                0.043 * flicker, 0.8f, 1f, 1f, 0.92f * flicker);
        PrismSentinelRenderer.ring(vc, mat, f.scale(L), side, up,
                0.18 * flicker, 0.05, t * 0.04, 0.75f * flicker);
    }

    @Override
    public ResourceLocation getTextureLocation(PrismBeam ent) {
        return ResourceLocation.fromNamespaceAndPath("mechafauna",
                "textures/block/prism_core.png");
    }
}
