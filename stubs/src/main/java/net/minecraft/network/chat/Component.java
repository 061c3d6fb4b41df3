// Stand-in for Minecraft 1.21.1's Component: plain, written from the mod's callers; text resolved through the en_us translations.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown: translations looked up, arguments filled in, siblings appended. */
    String getString();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(MutableComponent.Kind.LITERAL, text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, args);
    }

    /** The name of the key bound to the key mapping named {@code name}. */
    static MutableComponent keybind(String name) {
        return new MutableComponent(MutableComponent.Kind.KEYBIND, name);
    }
}
