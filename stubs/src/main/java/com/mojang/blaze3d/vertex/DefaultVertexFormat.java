// Stand-in for Mojang's DefaultVertexFormat: plain, written from the mod's callers.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** A position and a colour. */
    public static final VertexFormat POSITION_COLOR = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
