// Stand-in for Minecraft's Options: plain, written from the mod's callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

/** The game's key mappings (the controls list); mods add theirs through RegisterKeyMappingsEvent. */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    /**
     * Only eight mappings here, in a list; Minecraft holds many more, in an array.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyDown, keyLeft, keyRight, keyJump, keyShift, keyAttack, keyUse));

    /** Adds a mapping to the controls list (once). */
    public void addKeyMapping(KeyMapping mapping) {
        if (!keyMappings.contains(mapping)) {
            keyMappings.add(mapping);
        }
    }

    /** The mapping with that name (e.g. key.jump), or null. */
    public KeyMapping findMapping(String name) {
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        return null;
    }
}
