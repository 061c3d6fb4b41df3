package com.hp.mechafauna.particle;

import com.hp.mechafauna.registry.ModParticles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Explosion particle options carrying the blast radius, which ScaledExplosionParticle turns into
 * its size. The server sends it, so it needs both codecs.
 */
public record ExplosionParticleOptions(float radius) implements ParticleOptions {
    /**
     * The field name "radius" is the key this map codec reads and writes.
     */
    public static final MapCodec<ExplosionParticleOptions> CODEC =
            Codec.FLOAT.fieldOf("radius").xmap(ExplosionParticleOptions::new, ExplosionParticleOptions::radius);

    /**
     * One float each way. The read must mirror the write, so a new field means changing both
     * lambdas together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExplosionParticleOptions> STREAM_CODEC = StreamCodec.of(
            (buffer, options) -> buffer.writeFloat(options.radius()),
            buffer -> new ExplosionParticleOptions(buffer.readFloat())
    );

    @Override
    public ParticleType<?> getType() {
        // This ties the options to the registered scaled_explosion type, whose codec methods hand
        // back the two codecs above.
        return ModParticles.SCALED_EXPLOSION.get();
    }
}
