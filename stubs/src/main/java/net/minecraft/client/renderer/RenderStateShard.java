// Stand-in for Minecraft's RenderStateShard: plain, written from the mod's callers.
package net.minecraft.client.renderer;

/** One named piece of GPU state (shader, blending, culling, ...); here only its name. */
public class RenderStateShard {
    public static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("position_color_shader");
    public static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency");
    public static final RenderStateShard ADDITIVE_TRANSPARENCY = new RenderStateShard("additive_transparency");
    public static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    public static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");
    public static final RenderStateShard LEQUAL_DEPTH_TEST = new RenderStateShard("lequal_depth_test");

    protected final String name;

    /**
     * Only a name here; Minecraft's shards also set and reset GPU state.
     */
    public RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
