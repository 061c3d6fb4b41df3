/*
 * Base for mechanical hostile mobs: it cancels fall damage and cuts explosion damage, and its
 * static helpers find the player UUID behind four summon types so two summons of the same player
 * can be recognized.
 */
package com.hp.mechafauna.entity;

import java.util.UUID;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class MechanicalMob extends AnimatedHostileMob {
	protected MechanicalMob(EntityType<? extends Monster> entityType, Level level) {
		super(entityType, level);
	}

	/**
	 * Returns null for any other type or for an unowned summon.
	 */
	public static UUID playerSummonOwner(Entity entity) {
		if (entity instanceof MilitaryDrone drone) {
			return drone.getOwnerUUID();
		}
		if (entity instanceof MechanicalDrone drone) {
			return drone.getOwnerUUID();
		}
		if (entity instanceof MechanicalSpider spider) {
			return spider.getPlayerSummoner();
		}
		if (entity instanceof PrismSentinel prism) {
			return prism.getSupportOwner();
		}
		return null;
	}

	public static boolean samePlayerSummon(Entity first, Entity second) {
		UUID owner = playerSummonOwner(first);
		// A first entity with no owner gives false, so two unowned mobs never count as the same
		// summon.
		return owner != null && owner.equals(playerSummonOwner(second));
	}

	public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource damageSource) {
		return false;
	}

	@Override
	public boolean hurt(DamageSource damageSource, float amount) {
		// Explosion damage is scaled to 40%; a 10-point blast deals 4.
		return super.hurt(damageSource, damageSource.is(DamageTypeTags.IS_EXPLOSION) ? amount * 0.40f : amount);
	}
}
