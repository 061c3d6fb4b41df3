// Stand-in for Mojang's VertexFormat: plain, written from the mod's callers.
package com.mojang.blaze3d.vertex;

/** What each vertex carries, and how vertices group into primitives. */
public final class VertexFormat {
    public enum Mode {
        QUADS
    }
}
