// Stand-in for Mojang's InputConstants: plain, written from the mod's callers.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Input keys: a keyboard key or a mouse button, each one object per code. */
public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> new Key(this, code));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            // Names keys by code, e.g. key.keyboard.65, where Minecraft says key.keyboard.a.
            return type.prefix + "." + value;
        }

        /** What the controls screen shows for the key, e.g. "X" or "Left Button". */
        public Component getDisplayName() {
            if (type == Type.MOUSE) {
                return Component.literal(value == 0 ? "Left Button" : value == 1 ? "Right Button" : "Button " + (value + 1));
            }
            if (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9') {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.literal(switch (value) {
                case 32 -> "Space";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                default -> getName();
            });
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
