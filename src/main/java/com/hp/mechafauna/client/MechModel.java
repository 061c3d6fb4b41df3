/*
 * Supplies the GeckoLib model, texture and animation paths for each mechanical mob, then layers
 * procedural bone poses on top of the keyframed animation every frame. setCustomAnimations runs
 * the base animation first, then picks one branch by entity type: the saucer's spinning rings and
 * turret bones, aimed weapon mounts for the ground and air units, or the prism's lens. Aimed
 * mounts go through aimWeapon, which picks a target point, builds a model-to-world matrix from the
 * entity pose and the yaw bone's ancestor chain, and asks WeaponMount for yaw and pitch angles.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.AnimatedHostileMob;
import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.FlyingSaucerWeapon;
import com.hp.mechafauna.entity.HeavyMech;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.WeaponMount;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public final class MechModel<T extends AnimatedHostileMob & GeoAnimatable> extends GeoModel<T> {
	private final ResourceLocation model;
	private final ResourceLocation texture;
	private final ResourceLocation animation;

	/**
	 * All three paths come from one name under the mechafauna namespace, so a modelName of x needs
	 * geo/x.geo.json, textures/entity/x.png and animations/x.animation.json to exist.
	 */
	public MechModel(final String modelName) {
		this.model = ResourceLocation.fromNamespaceAndPath("mechafauna", "geo/" + modelName + ".geo.json");
		this.texture = ResourceLocation.fromNamespaceAndPath("mechafauna", "textures/entity/" + modelName + ".png");
		this.animation = ResourceLocation.fromNamespaceAndPath("mechafauna",
				"animations/" + modelName + ".animation.json");
	}

	@Override
	public ResourceLocation getModelResource(final T animatable) {
		return this.model;
	}

	@Override
	public ResourceLocation getTextureResource(final T animatable) {
		// A spider that is dead or dying switches to a fixed overload texture whatever modelName
		// was given.
		if (animatable instanceof MechanicalSpider spider && spider.isDeadOrDying()) {
			return ResourceLocation.fromNamespaceAndPath("mechafauna", "textures/entity/mechanical_spider_overload.png");
		}

		return this.texture;
	}

	@Override
	public ResourceLocation getAnimationResource(final T animatable) {
		return this.animation;
	}

	@Override
	public void setCustomAnimations(final T entity, final long instanceId, final AnimationState<T> animationState) {
		// The super call comes first so the procedural rotations below overwrite the keyframed
		// pose instead of being overwritten by it.
		super.setCustomAnimations(entity, instanceId, animationState);
		final float partialTick = animationState.getPartialTick();
		if (entity instanceof final FlyingSaucerBoss saucer) {
			this.getBone("core_rings").ifPresent(bone -> {
				// Spin angle grows with interpolated age at 0.025 rad per tick, so 40 ticks turn
				// the rings by 1 radian.
				bone.updateRotation(0.0F, (saucer.tickCount + partialTick) * 0.025F, 0.0F);
				bone.resetStateChanges();
			});

			for (final FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
				// A destroyed weapon hides its yaw bone and every child, which also hides its
				// pitch and barrel bones, but the loop still keeps rotating them.
				final boolean destroyed = saucer.isWeaponDestroyed(weapon.ordinal());
				this.getBone(weapon.yawBone()).ifPresent(bone -> {
					bone.setHidden(destroyed);
					bone.setChildrenHidden(destroyed);
					// The saucer reports turret angles in degrees, while bone rotations take
					// radians.
					bone.updateRotation(0.0F, (float) Math.toRadians(saucer.getWeaponYawDegrees(weapon)), 0.0F);
					bone.resetStateChanges();
				});
				this.getBone(weapon.pitchBone()).ifPresent(bone -> {
					bone.updateRotation(0.0F, 0.0F, (float) Math.toRadians(saucer.getWeaponPitchDegrees(weapon)));
					bone.resetStateChanges();
				});
				if (weapon.barrelBone() != null) {
					this.getBone(weapon.barrelBone()).ifPresent(bone -> {
						// Barrels without a barrelBone are skipped; the rest spin about X at 0.48
						// rad per tick, about 4.6 turns per second at 20 ticks per second.
						bone.setRotX((saucer.tickCount + partialTick) * 0.48F);
						bone.resetStateChanges();
					});
				}
			}
		} else if (entity instanceof final MechanicalTank tank) {
			// An empty override Optional becomes null, so the tank falls back to its combat target
			// in aimWeapon.
			this.aimWeapon(entity, WeaponMount.TANK_CANNON, partialTick, tank.getCannonAimOverride(partialTick).orElse(null));
		} else if (entity instanceof MilitaryDrone) {
			// This branch sits before the MechanicalDrone branch, and if-else order means an
			// entity matching both takes only this one.
			this.aimWeapon(entity, WeaponMount.MILITARY_DRONE_GUN, partialTick);
			this.getBone("gun_spin").ifPresent(bone -> {
				// The spin is added to the bone's rest rotZ rather than replacing it, so the
				// modelled starting angle is kept.
				bone.setRotZ(bone.getInitialSnapshot().getRotZ() + (entity.tickCount + partialTick) * 0.45F);
				bone.resetStateChanges();
			});
		} else if (entity instanceof MechanicalDrone) {
			this.aimWeapon(entity, WeaponMount.DRONE_GUN, partialTick);
		} else if (entity instanceof final HeavyMech mech) {
			this.aimWeapon(entity, WeaponMount.MECH_GUN, partialTick);
			this.aimWeapon(entity, WeaponMount.MECH_MISSILES, partialTick, mech.getMissileAimOverride(partialTick));
		} else if (entity instanceof FlameCrawler) {
			this.aimWeapon(entity, WeaponMount.FLAME_CRAWLER, partialTick);
		} else if (entity instanceof final PrismSentinel prism && prism.isPerformingAction()) {
			this.getBone("body").ifPresent(body -> {
				// Tilt is added on top of the animated body rotation instead of replacing it, and
				// only while the prism is performing an action.
				body.updateRotation(body.getRotX() + prism.getBodyTiltRadians(partialTick), body.getRotY(), body.getRotZ());
				body.resetStateChanges();
			});
			final WeaponMount.Aim aim = prism.getLaserAim(partialTick);
			this.getBone("lens_yaw").ifPresent(bone -> {
				bone.updateRotation(0.0F, aim.yaw(), 0.0F);
				bone.resetStateChanges();
			});
			this.getBone("lens_pitch").ifPresent(bone -> {
				bone.updateRotation(aim.pitch(), 0.0F, 0.0F);
				bone.resetStateChanges();
			});
		}
	}

	private void aimWeapon(final T entity, final WeaponMount mount, final float partialTick) {
		this.aimWeapon(entity, mount, partialTick, null);
	}

	/**
	 * Both mount bones must exist or nothing is changed. The target is chosen in order: the
	 * explicit override, then for an owned drone flown by a player a point 48 blocks along the
	 * pilot's look, then the middle of the combat target's bounding box.
	 */
	private void aimWeapon(final T entity, final WeaponMount mount, final float partialTick, Vec3 aimOverride) {
		final GeoBone yawBone = this.<GeoBone>getBone(mount.yawBone()).orElse(null);
		final GeoBone pitchBone = this.<GeoBone>getBone(mount.pitchBone()).orElse(null);
		if (yawBone == null || pitchBone == null) {
			return;
		}

		Vec3 targetCenter = aimOverride;
		if (targetCenter == null && entity instanceof final MechanicalDrone drone && drone.isOwnedDrone()
				&& drone.getControllingPassenger() instanceof final Player pilot) {
			targetCenter = pilot.getEyePosition().add(pilot.getLookAngle().scale(48.0D));
		} else if (targetCenter == null) {
			final LivingEntity target = entity.getCombatTarget();
			if (target != null) {
				// Half the bounding-box height aims at the body centre: a target 1.8 tall is aimed
				// at 0.9 above its feet.
				targetCenter = target.getPosition(partialTick).add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
			}
		}

		if (targetCenter == null) {
			// With no target every mount's pitch returns to rest, but a tank turret keeps its last
			// yaw instead of snapping back.
			if (!(entity instanceof MechanicalTank)) {
				yawBone.setRotY(yawBone.getInitialSnapshot().getRotY());
			}
			pitchBone.setRotX(pitchBone.getInitialSnapshot().getRotX());
		} else {
			// Body yaw, position and scale are all interpolated with partialTick so the aim
			// matches the pose being drawn this frame.
			final float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
			final Matrix4d parentToWorld = WeaponMount.modelToWorld(entity.getPosition(partialTick), bodyYaw, entity.getModelScale());
			this.applyParentPose(parentToWorld, yawBone.getParent());
			// Only the yaw bone's offset is added, not its rotation, since that rotation is the
			// unknown being solved; X is negated to match the sign convention used in
			// applyParentPose.
			parentToWorld.translate(-yawBone.getPosX(), yawBone.getPosY(), yawBone.getPosZ());
			final WeaponMount.Aim aim = mount.aim(parentToWorld, targetCenter);
			yawBone.updateRotation(0.0F, aim.yaw(), 0.0F);
			pitchBone.updateRotation(aim.pitch(), 0.0F, 0.0F);
		}

		yawBone.resetStateChanges();
		pitchBone.resetStateChanges();
	}

	private void applyParentPose(final Matrix4d matrix, final GeoBone bone) {
		if (bone == null) {
			return;
		}

		// Recursing before transforming applies the outermost ancestor first, so the matrix
		// composes root to leaf. Each bone rotates about its pivot in Z, Y, X order; a null parent
		// ends the recursion.
		this.applyParentPose(matrix, bone.getParent());
		matrix.translate(-bone.getPosX(), bone.getPosY(), bone.getPosZ())
				.translate(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ())
				.rotateZ(bone.getRotZ())
				.rotateY(bone.getRotY())
				.rotateX(bone.getRotX())
				.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ())
				.translate(-bone.getPivotX(), -bone.getPivotY(), -bone.getPivotZ());
	}
}
