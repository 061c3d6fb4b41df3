// Stand-in for Mojang's Window: plain, written from the mod's callers; the stand-in's one window.
package com.mojang.blaze3d.platform;

/** An 854 x 480 window at GUI scale 2; its handle names it to GLFW. */
public final class Window {
    private final long handle;

    public Window(long handle) {
        this.handle = handle;
    }

    /** The GLFW handle. */
    public long getWindow() {
        return handle;
    }

    public int getGuiScaledWidth() {
        // Fixed here; Minecraft computes it.
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
