// Stand-in for Minecraft 1.21.1's KeybindResolver: how a keybind component finds the bound key's name; the client sets it.
package net.minecraft.network.chat;

import java.util.function.Function;
import java.util.function.Supplier;

public final class KeybindResolver {
    /** Until the client sets one, a key mapping's name is shown translated. */
    private static Function<String, Supplier<Component>> resolver = name -> () -> Component.translatable(name);

    private KeybindResolver() {
    }

    public static void setKeyResolver(Function<String, Supplier<Component>> keyResolver) {
        resolver = keyResolver;
    }

    static String resolve(String name) {
        return resolver.apply(name).get().getString();
    }
}
