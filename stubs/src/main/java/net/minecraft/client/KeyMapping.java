// Stand-in for Minecraft's KeyMapping: plain, written from the mod's callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * A named binding to one key. Pressing the key marks it down and counts a click, which
 * {@link #consumeClick} takes back one at a time; releasing marks it up.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        synchronized (ALL) {
            // Mappings sharing a name are all kept; Minecraft keeps one per name.
            ALL.add(this);
        }
    }

    /** Presses or releases every mapping bound to that key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : bound(key)) {
            mapping.setDown(down);
        }
    }

    /** Counts one click on every mapping bound to that key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : bound(key)) {
            mapping.clickCount++;
        }
    }

    /** Forgets every held key and pending click (a new game starts). */
    public static void releaseAll() {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                mapping.isDown = false;
                mapping.clickCount = 0;
            }
        }
    }

    private static List<KeyMapping> bound(InputConstants.Key key) {
        List<KeyMapping> found = new ArrayList<>();
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.key == key) {
                    found.add(mapping);
                }
            }
        }
        return found;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return name + " (" + category + ") on " + key;
    }
}
