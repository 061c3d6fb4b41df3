// Stand-in for NeoForge's DeferredRegister: plain, written from the mod's callers; entries are named now and created when the loader fires RegisterEvent for their registry.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        // Throws for a key outside the built-in registries; NeoForge's create accepts any registry
        // key, including registries made by mods.
        Registry<T> registry = BuiltInRegistries.byKey(key);
        if (registry == null) {
            throw new IllegalArgumentException("No built-in registry " + key.location());
        }
        return new DeferredRegister<>(registry, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after the registration step");
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registry.key(), id), registry);
        if (entries.containsKey(holder)) {
            throw new IllegalArgumentException("Duplicate registration " + id);
        }
        entries.put(holder, supplier);
        return holder;
    }

    /** Listens on the mod bus for this register's registry. */
    public void register(IEventBus modBus) {
        // Adds a listener on every call; NeoForge's method throws when the same register is
        // attached to a second bus.
        modBus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        if (event.getRegistry() != registry) {
            return;
        }
        registered = true;
        entries.forEach((holder, supplier) -> registry.register(holder.getId(), supplier.get()));
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet()));
    }
}
