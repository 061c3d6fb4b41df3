// Stand-in for NeoForge's ModConfig: a registered config spec, its type and its file name.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    /** For example "mechafauna-server.toml". */
    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /** Loads (or creates) this config's file inside {@code dir}; returns what was done. */
    public String load(Path dir) {
        return spec.load(dir.resolve(getFileName()));
    }

    public enum Type {
        /**
         * Only SERVER here; NeoForge also has COMMON and CLIENT.
         */
        SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
