// Stand-in for Minecraft's RenderType: plain, written from the mod's callers.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * A named way of drawing (vertex format, primitive mode, GPU state); buffers are kept per type.
 * Nothing reaches a GPU here, so a type is its name.
 */
public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHED = new ConcurrentHashMap<>();

    protected RenderType(String name) {
        super(name);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Keeps only the name and makes a new type on every call; Minecraft's type keeps the
        // format, mode, buffer size and state.
        return new RenderType(name);
    }

    /** Textured entity geometry, alpha-tested, drawn from both sides; one type per texture. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return CACHED.computeIfAbsent("entity_cutout_no_cull[" + texture + "]", RenderType::new);
    }

    /** Untextured coloured quads. */
    public static RenderType debugQuads() {
        return CACHED.computeIfAbsent("debug_quads", RenderType::new);
    }

    /** The state pieces of a render type; only a GPU would use them. */
    public static final class CompositeState {
        private CompositeState() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setShaderState(RenderStateShard shard) {
                return this;
            }

            public Builder setTransparencyState(RenderStateShard shard) {
                return this;
            }

            public Builder setCullState(RenderStateShard shard) {
                return this;
            }

            public Builder setWriteMaskState(RenderStateShard shard) {
                return this;
            }

            public Builder setDepthTestState(RenderStateShard shard) {
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
