/*
 * Picks missile or shell geometry and texture per projectile, shares one animation file between
 * them, and draws with a cutout render type that does not cull faces.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.MechProjectile;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class MechProjectileModel extends GeoModel<MechProjectile> {
	private static final ResourceLocation MISSILE_MODEL = ResourceLocation.fromNamespaceAndPath("mechafauna",
			"geo/mech_missile.geo.json");
	private static final ResourceLocation SHELL_MODEL = ResourceLocation.fromNamespaceAndPath("mechafauna",
			"geo/mech_shell.geo.json");
	private static final ResourceLocation MISSILE_TEXTURE = ResourceLocation.fromNamespaceAndPath("mechafauna",
			"textures/entity/mech_missile.png");
	private static final ResourceLocation SHELL_TEXTURE = ResourceLocation.fromNamespaceAndPath("mechafauna",
			"textures/entity/mech_shell.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("mechafauna",
			"animations/mech_projectile.animation.json");

	@Override
	public ResourceLocation getModelResource(final MechProjectile animatable) {
		// Every projectile that is not a missile uses the shell assets, so a new projectile kind
		// would silently render as a shell.
		return animatable.isMissile() ? MISSILE_MODEL : SHELL_MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(final MechProjectile animatable) {
		return animatable.isMissile() ? MISSILE_TEXTURE : SHELL_TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(final MechProjectile animatable) {
		return ANIMATION;
	}

	@Override
	public RenderType getRenderType(final MechProjectile animatable, final ResourceLocation texture) {
		// Cutout drops fully transparent texels, and no-cull keeps faces visible from both sides.
		return RenderType.entityCutoutNoCull(texture);
	}
}
