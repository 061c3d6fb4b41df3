package com.hp.mechafauna.entity;

import com.hp.mechafauna.particle.ExplosionParticleOptions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;

/**
 * Mech explosions: they hurt and push entities but break no blocks, and show the scaled explosion
 * particle sized to their radius.
 */
public final class ExplosionEffects {
    private ExplosionEffects() {
    }

    /**
     * A null damage source or calculator falls back to the level's defaults. Does nothing on the
     * client.
     */
    public static void explode(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
            double x, double y, double z, float radius) {
        // Only the server runs the explosion and sends the particle to clients.
        if (level.isClientSide) {
            return;
        }
        // false means no fire; ExplosionInteraction.NONE leaves blocks intact.
        level.explode(source, damageSource, calculator, x, y, z, radius, false, Level.ExplosionInteraction.NONE);
        if (level instanceof ServerLevel serverLevel) {
            // One particle at the centre with no spread; its size comes from radius.
            serverLevel.sendParticles(new ExplosionParticleOptions(radius), x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
