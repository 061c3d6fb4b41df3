// Stand-in for Minecraft 1.21.1's ParticleType: plain, written from the mod's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A kind of particle; its options travel to the client through its stream codec. */
public abstract class ParticleType<T extends ParticleOptions> {
    /**
     * Ignores overrideLimiter, which Minecraft's type keeps and reports.
     */
    protected ParticleType(boolean overrideLimiter) {
    }

    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
