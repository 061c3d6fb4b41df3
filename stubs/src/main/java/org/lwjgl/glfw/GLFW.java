// Stand-in for LWJGL's GLFW: the keyboard and mouse device of the stand-in window; plain, written from the mod's callers.
package org.lwjgl.glfw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The key codes and actions the mod uses, and the pressed-key state of each window: the game's
 * {@code key} command presses and releases keys here, and {@link #glfwGetKey} reads them back.
 */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_D = 68;
    public static final int GLFW_KEY_S = 83;
    public static final int GLFW_KEY_W = 87;
    public static final int GLFW_KEY_X = 88;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;

    private static final Map<Long, Set<Integer>> PRESSED = new HashMap<>();

    private GLFW() {
    }

    /** GLFW_PRESS while the key is held down in that window, else GLFW_RELEASE. */
    public static synchronized int glfwGetKey(long window, int key) {
        return PRESSED.getOrDefault(window, Set.of()).contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** The device side: every key of the window goes up (a new game starts). */
    public static synchronized void releaseAll(long window) {
        PRESSED.remove(window);
    }

    /** The device side: a key of the window goes down or up. */
    public static synchronized void setKey(long window, int key, boolean down) {
        Set<Integer> keys = PRESSED.computeIfAbsent(window, w -> new HashSet<>());
        if (down) {
            keys.add(key);
        } else {
            keys.remove(key);
        }
    }
}
