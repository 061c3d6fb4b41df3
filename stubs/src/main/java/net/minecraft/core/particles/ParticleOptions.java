// Stand-in for Minecraft 1.21.1's ParticleOptions: plain, written from the mod's callers.
package net.minecraft.core.particles;

/** What one particle is made from: its type and the type's values. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
