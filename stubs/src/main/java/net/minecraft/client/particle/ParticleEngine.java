// Stand-in for Minecraft's ParticleEngine: plain, written from the mod's callers.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Makes client particles through the provider registered for each particle type, keeps the live
 * ones and ticks them; types without a provider are only counted.
 */
public class ParticleEngine {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Makes a provider from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<String, Integer> made = new LinkedHashMap<>();
    private final Map<String, Integer> withoutProvider = new LinkedHashMap<>();

    /** Registers the provider; its sprite set is read from the type's particle description file. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // The sprite set is read from the classpath as soon as the provider is registered in this
        // stub, whereas Minecraft registers an empty sprite set and fills it when resources
        // reload.
        providers.put(type, registration.create(loadSprites(type)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        String typeName = name(options.getType());
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null) {
            withoutProvider.merge(typeName, 1, Integer::sum);
            return null;
        }
        Particle particle = provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            particles.add(particle);
            String size = particle instanceof TextureSheetParticle sheet
                    ? String.format(java.util.Locale.ROOT, ", size %.2f", sheet.quadSize) : "";
            made.merge(particle.getClass().getSimpleName() + " from " + typeName + " " + options + size, 1, Integer::sum);
        }
        return particle;
    }

    /** Ticks every particle; the removed ones go. */
    public void tick() {
        // Minecraft also caps how many particles it keeps for each render type; this stub keeps
        // every live particle, with no cap.
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Forgets every particle (a new world starts). */
    public void clearParticles() {
        particles.clear();
        made.clear();
        withoutProvider.clear();
    }

    /** The particles command: the live particles, then what was made and what had no provider. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("live particles: " + particles.size());
        for (Particle particle : particles) {
            lines.add("  " + particle);
        }
        made.forEach((what, count) -> lines.add("made " + count + " x " + what));
        withoutProvider.forEach((type, count) -> lines.add("no provider for " + type + ": " + count + " not shown"));
        return lines;
    }

    private static String name(ParticleType<?> type) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        return id == null ? type.toString() : id.toString();
    }

    private static SpriteSet loadSprites(ParticleType<?> type) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        if (id == null) {
            LOGGER.warn("Particle type {} is not registered, so it has no sprites", type);
            return new Sprites(sprites);
        }
        String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getResourceAsStream(path)) {
            if (in == null) {
                LOGGER.warn("Missing particle description {}", path);
                return new Sprites(sprites);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray textures = json.getAsJsonArray("textures");
            if (textures != null) {
                for (JsonElement texture : textures) {
                    ResourceLocation name = ResourceLocation.parse(texture.getAsString());
                    sprites.add(new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath(name.getNamespace(),
                            "particle/" + name.getPath())));
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Cannot read particle description {}", path, e);
        }
        return new Sprites(sprites);
    }

    private record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            if (sprites.isEmpty()) {
                return null;
            }
            // An empty set gives null in this stub, a lifetime of 0 is taken as 1, and ages past
            // the lifetime keep the last frame. Minecraft's sprite set divides by the lifetime and
            // indexes its list directly, so it throws on an empty set or a lifetime of 0.
            return sprites.get(Math.min(sprites.size() - 1, age * (sprites.size() - 1) / Math.max(1, lifetime)));
        }
    }
}
