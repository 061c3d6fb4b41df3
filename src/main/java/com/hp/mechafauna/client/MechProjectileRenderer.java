/*
 * Draws mech projectiles either as their GeckoLib model or, for laser tracers, as glowing crossed
 * quads built by hand. Both paths orient the pose with the same interpolated yaw and pitch through
 * WeaponMount.projectileRotation, so tracers and modelled shells point along the flight path in
 * the same way.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.WeaponMount;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class MechProjectileRenderer extends GeoEntityRenderer<MechProjectile> {
	public MechProjectileRenderer(final EntityRendererProvider.Context context) {
		super(context, new MechProjectileModel());
	}

	@Override
	public void render(final MechProjectile entity, final float entityYaw, final float partialTick,
			final PoseStack poseStack, final MultiBufferSource bufferSource, final int packedLight) {
		// Non-tracer projectiles take the normal GeckoLib path, which orients them through
		// applyRotations below.
		if (!entity.isLaserTracer()) {
			super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
			return;
		}

		poseStack.pushPose();
		// The try/finally keeps push and pop paired, so the shared pose stack stays balanced even
		// if drawing throws.
		try {
			final float projectileYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
			final float projectilePitch = Mth.rotLerp(partialTick, entity.xRotO, entity.getXRot());
			poseStack.mulPose(WeaponMount.projectileRotation(projectileYaw, projectilePitch));
			final VertexConsumer vertices = bufferSource.getBuffer(RenderType.debugQuads());
			final Matrix4f matrix = poseStack.last().pose();
			// Each tracer is two layers drawn in order: a wide, faint outer glow, then a narrow,
			// nearly opaque core. For the red tracer the glow is 0.18 wide at alpha 0.26 and the
			// core 0.056 wide at alpha 0.95.
			if (entity.isCyanLaserTracer()) {
				renderLaserLayer(vertices, matrix, 0.110F, 0.480F, 0.000F, 0.620F, 0.720F, 0.340F);
				renderLaserLayer(vertices, matrix, 0.035F, 0.460F, 0.630F, 1.000F, 0.960F, 0.980F);
			} else if (entity.isPrismLaserTracer()) {
				renderLaserLayer(vertices, matrix, 0.110F, 0.480F, 0.000F, 0.620F, 0.720F, 0.340F);
				renderLaserLayer(vertices, matrix, 0.035F, 0.460F, 0.630F, 1.000F, 0.960F, 0.980F);
			} else {
				renderLaserLayer(vertices, matrix, 0.090F, 0.220F, 1.000F, 0.015F, 0.000F, 0.260F);
				renderLaserLayer(vertices, matrix, 0.028F, 0.190F, 1.000F, 0.120F, 0.080F, 0.950F);
			}
		} finally {
			poseStack.popPose();
		}
	}

	@Override
	protected void applyRotations(final MechProjectile animatable, final PoseStack poseStack, final float ageInTicks,
			final float rotationYaw, final float partialTick, final float nativeScale) {
		// Interpolated yaw and pitch are used in place of the rotationYaw argument, which carries
		// yaw alone, so the model also follows the projectile's pitch.
		final float projectileYaw = Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot());
		final float projectilePitch = Mth.rotLerp(partialTick, animatable.xRotO, animatable.getXRot());
		poseStack.mulPose(WeaponMount.projectileRotation(projectileYaw, projectilePitch));
	}

	/**
	 * Builds two quads that cross along the local Z axis, one lying flat and one standing upright,
	 * so the beam stays visible from any side angle. Each quad is 2 times halfWidth wide and 2
	 * times halfLength long, for example 0.22 by 0.96 for the 0.110 and 0.480 glow.
	 */
	private static void renderLaserLayer(final VertexConsumer vertices, final Matrix4f matrix,
			final float halfWidth, final float halfLength, final float red, final float green, final float blue,
			final float alpha) {
		vertices.addVertex(matrix, -halfWidth, 0.0F, -halfLength).setColor(red, green, blue, alpha);
		vertices.addVertex(matrix, halfWidth, 0.0F, -halfLength).setColor(red, green, blue, alpha);
		vertices.addVertex(matrix, halfWidth, 0.0F, halfLength).setColor(red, green, blue, alpha);
		vertices.addVertex(matrix, -halfWidth, 0.0F, halfLength).setColor(red, green, blue, alpha);

		vertices.addVertex(matrix, 0.0F, -halfWidth, -halfLength).setColor(red, green, blue, alpha);
		vertices.addVertex(matrix, 0.0F, halfWidth, -halfLength).setColor(red, green, blue, alpha);
		vertices.addVertex(matrix, 0.0F, halfWidth, halfLength).setColor(red, green, blue, alpha);
		vertices.addVertex(matrix, 0.0F, -halfWidth, halfLength).setColor(red, green, blue, alpha);
	}
}
