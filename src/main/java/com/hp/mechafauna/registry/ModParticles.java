/*
 * Declares a deferred register for particle types holding one entry, a scaled explosion whose
 * options carry a radius. The type hands back the options record's map codec and stream codec, so
 * the same radius survives both data parsing and network sync. The register must be attached to
 * the mod bus for the type to exist.
 */
package com.hp.mechafauna.registry;

import com.hp.mechafauna.particle.ExplosionParticleOptions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "mechafauna");

    /**
     * Sized explosion sent by the server; its sprites are listed in particles/scaled_explosion.json.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ExplosionParticleOptions>> SCALED_EXPLOSION =
            PARTICLE_TYPES.register("scaled_explosion", () -> new ParticleType<ExplosionParticleOptions>(false) {
                // An anonymous subclass is used because ParticleType leaves both codec methods for
                // each type to supply.
                @Override
                public MapCodec<ExplosionParticleOptions> codec() {
                    // Reads and writes the options as a map with a single "radius" float.
                    return ExplosionParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, ExplosionParticleOptions> streamCodec() {
                    // Used over the network; it writes and reads exactly one float.
                    return ExplosionParticleOptions.STREAM_CODEC;
                }
            });

    private ModParticles() {
    }
}
