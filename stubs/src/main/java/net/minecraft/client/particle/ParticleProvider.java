// Stand-in for Minecraft's ParticleProvider: plain, written from the mod's callers.
package net.minecraft.client.particle;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

/** Makes the client particle for one set of options. */
@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    @Nullable
    Particle createParticle(T options, ClientLevel level, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed);
}
