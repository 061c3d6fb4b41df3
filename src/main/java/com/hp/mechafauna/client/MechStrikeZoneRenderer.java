/*
 * Draws a strike zone's ground markings from its age alone, with no texture: a warning phase until
 * the delay runs out, then a fading impact aftermath. render derives the palette and style flags,
 * then hands one shared vertex buffer to renderWarning or renderAftermath, which build every ring,
 * disc, wall, column and sphere through VfxShapes. Each layer is lifted by a small extra height
 * above the shared ground point so that stacked flat shapes do not lie in the same plane.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.MechStrikeZone;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class MechStrikeZoneRenderer extends EntityRenderer<MechStrikeZone> {
	public MechStrikeZoneRenderer(final EntityRendererProvider.Context context) {
		super(context);
		// A zero shadow radius means no vanilla shadow blob is drawn under the markings.
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(final MechStrikeZone entity, final float entityYaw, final float partialTick,
			final PoseStack poseStack, final MultiBufferSource buffers, final int packedLight) {
		final VertexConsumer vertices = buffers.getBuffer(FlyingSaucerRenderer.GLOW);
		final Matrix4f matrix = poseStack.last().pose();
		final float time = entity.tickCount + partialTick;
		final int delay = entity.getDelay();
		final double radius = entity.getRadius();
		// Any style other than mortar counts as orbital, so plasma strikes also get the vertical
		// column and the long falling bolt.
		final boolean orbital = entity.getStyle() != MechStrikeZone.STYLE_MORTAR;
		final boolean plasma = entity.getStyle() == MechStrikeZone.STYLE_PLASMA;
		// Beam palette: plasma is cyan-white, orbital is red, style 1 is orange.
		final float red = plasma ? 0.30F : 1.0F;
		final float green = plasma ? 0.90F : orbital ? 0.18F : 0.52F;
		final float blue = plasma ? 1.0F : orbital ? 0.22F : 0.08F;
		final Vec3 ground = new Vec3(0.0D, 0.06D, 0.0D);

		// The age check picks the phase: with a delay of 40, a time of 45 draws the aftermath at
		// age 5.
		if (time < delay) {
			this.renderWarning(vertices, matrix, ground, radius, time, delay, orbital, red, green, blue);
		} else {
			this.renderAftermath(vertices, matrix, ground, radius, time - delay, orbital, red, green, blue);
		}
	}

	private void renderWarning(final VertexConsumer vertices, final Matrix4f matrix, final Vec3 ground,
			final double radius, final float time, final int delay, final boolean orbital,
			final float red, final float green, final float blue) {
		// progress climbs 0..1 across the warning window
		final float progress = Mth.clamp(time / delay, 0.0F, 1.0F);
		// Fade-in covers the first 5 ticks, so at time 2 every warning layer is at 40% opacity.
		final float appear = Mth.clamp(time / 5.0F, 0.0F, 1.0F);
		// Blink swings between 0.3 and 1.0, and its angular rate rises from 0.5 to 2.1 rad per
		// tick as progress nears 1, so the pulse quickens toward impact.
		final float blink = 0.65F + 0.35F * Mth.sin(time * (0.5F + progress * 1.6F));
		// target rings: boundary, dashed inner ring, a filling disc, and a ring at the fill edge
		VfxShapes.flatRing(vertices, matrix, ground, radius, 0.16D, 48, 0.0D,
				red, green, blue, 0.85F * appear * blink);
		VfxShapes.dashedRing(vertices, matrix, ground.add(0.0D, 0.01D, 0.0D), radius * 0.82D, 0.10D, 16,
				time * 0.06D, red, green, blue, 0.60F * appear);
		VfxShapes.disc(vertices, matrix, ground.add(0.0D, 0.015D, 0.0D), radius * progress, 32,
				red, green, blue, 0.40F * appear);
		VfxShapes.flatRing(vertices, matrix, ground.add(0.0D, 0.02D, 0.0D), radius * progress, 0.08D, 40, 0.0D,
				1.0F, 0.90F, 0.80F, 0.70F * appear);
		// slow rotating target-marker ticks between rings
		final double gap = radius * 0.25D;
		for (int i = 0; i < 4; i++) {
			// Ticks start at 45, 135, 225 and 315 degrees and turn at 0.02 rad per tick; each runs
			// from a quarter of the radius to 15% beyond the boundary.
			final double angle = i * Math.PI * 0.5D + Math.PI * 0.25D + time * 0.02D;
			final Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
			VfxShapes.ribbon(vertices, matrix, ground.add(direction.scale(gap)), ground.add(direction.scale(radius * 1.15D)),
					0.05D, red, green, blue, 0.75F * appear * blink);
		}
		// Orbital strikes show a vertical column up to FALL_HEIGHT that thickens from 0.05 to 0.13
		// across the warning; mortars show a boundary wall that grows from 0.9 to 1.4 high.
		if (orbital) {
			VfxShapes.cylinder(vertices, matrix, ground, new Vec3(0.0D, 1.0D, 0.0D), MechStrikeZone.FALL_HEIGHT, 0.05D + 0.08D * progress,
					red, green, blue, 0.25F * appear * blink);
		} else {
			VfxShapes.wall(vertices, matrix, ground, radius, 0.9D + 0.5D * progress, 32,
					red, green, blue, 0.30F * appear * blink);
		}
		// the descending bolt: last 7 ticks before impact
		final float fallStart = delay - MechStrikeZone.FALL_TICKS;
		if (time >= fallStart) {
			final float fall = Mth.clamp((time - fallStart) / MechStrikeZone.FALL_TICKS, 0.0F, 1.0F);
			// Height falls as 1 minus fall squared, so the bolt starts slowly and speeds up:
			// halfway through the fall it is still at 75% of FALL_HEIGHT.
			final double headHeight = MechStrikeZone.FALL_HEIGHT * (1.0F - fall * fall);
			final Vec3 head = ground.add(0.0D, headHeight, 0.0D);
			final Vec3 tail = head.add(0.0D, orbital ? 7.0D : 3.5D, 0.0D);
			// Only the plasma palette has blue above 0.9; the orbital and mortar values are 0.22
			// and 0.08.
			final boolean plasma = blue > 0.9F;
			VfxShapes.tube(vertices, matrix, head, tail, orbital ? 0.38D : 0.28D, 0.02D, 10,
					plasma ? 0.80F : 1.0F, plasma ? 1.0F : 0.85F, plasma ? 1.0F : 0.6F, 0.90F, 0.0F);
			VfxShapes.tube(vertices, matrix, head, tail, orbital ? 0.75D : 0.50D, 0.05D, 10, red, green, blue, 0.45F, 0.0F);
			VfxShapes.sphere(vertices, matrix, head, orbital ? 0.40D : 0.30D, 6, 10,
					plasma ? 0.90F : 1.0F, plasma ? 1.0F : 0.95F, plasma ? 1.0F : 0.85F, 0.90F);
		}
	}

	private void renderAftermath(final VertexConsumer vertices, final Matrix4f matrix, final Vec3 ground,
			final double radius, final float age, final boolean orbital,
			final float red, final float green, final float blue) {
		final float progress = Mth.clamp(age / MechStrikeZone.AFTERMATH_TICKS, 0.0F, 1.0F);
		// Fade is quadratic, so halfway through the aftermath it is already down to 0.25.
		final float fade = (1.0F - progress) * (1.0F - progress);
		// flash disc + expanding ring + shockwave wall + fireball + orbital column
		VfxShapes.disc(vertices, matrix, ground.add(0.0D, 0.02D, 0.0D), radius * (1.10D + progress), 32,
				1.0F, 0.95F, 0.85F, 0.80F * fade);
		// The shockwave grows from 0.6 to 2.2 times the radius while its ring width narrows from
		// 0.6 to 0.1 and its wall drops from 1.4 to 0.2 high.
		final double shock = radius * (0.60D + 1.6D * progress);
		VfxShapes.flatRing(vertices, matrix, ground, shock, 0.5D * (1.0F - progress) + 0.1D, 48, 0.0D,
				red, green, blue, 0.90F * fade);
		VfxShapes.wall(vertices, matrix, ground, shock, 1.2D * (1.0F - progress) + 0.2D, 48,
				red, green, blue, 0.55F * fade);
		// The fireball grows with the square root of progress, fast at first: at progress 0.25 it
		// is 0.675 of the radius, ending at the full radius. Its centre sits 0.4 of its own radius
		// above the ground.
		final double ball = radius * (0.35D + 0.65D * Math.sqrt(progress));
		final boolean plasma = blue > 0.9F;
		VfxShapes.sphere(vertices, matrix, ground.add(0.0D, ball * 0.4D, 0.0D), ball, 8, 16,
				plasma ? 0.5F : 1.0F, plasma ? 0.95F : 0.75F, plasma ? 1.0F : 0.4F, 0.40F * fade);
		if (orbital && progress < 0.5F) {
			// The column shrinks linearly to nothing by the middle of the aftermath: at progress
			// 0.25 it is at half width and half alpha.
			final float column = 1.0F - progress / 0.5F;
			VfxShapes.cylinder(vertices, matrix, ground, new Vec3(0.0D, 1.0D, 0.0D), MechStrikeZone.FALL_HEIGHT, 0.6D * column,
					1.0F, 0.85F, 0.80F, 0.60F * column);
			VfxShapes.cylinder(vertices, matrix, ground, new Vec3(0.0D, 1.0D, 0.0D), MechStrikeZone.FALL_HEIGHT, 1.2D * column,
					red, green, blue, 0.25F * column);
		}
	}

	@Override
	public ResourceLocation getTextureLocation(final MechStrikeZone entity) {
		// Geometry is drawn into FlyingSaucerRenderer.GLOW in render, not with this location;
		// EntityRenderer still requires one, so the vanilla white texture is returned.
		return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
	}
}
