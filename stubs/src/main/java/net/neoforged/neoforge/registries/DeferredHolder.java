// Stand-in for NeoForge's DeferredHolder: plain, written from the mod's callers; a registry entry looked up once the registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final Registry<R> registry;

    protected DeferredHolder(ResourceKey<R> key, Registry<R> registry) {
        this.key = key;
        this.registry = registry;
    }

    /** The registered value; throws before the registration step has filled the registry. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        R value = registry.get(key.location());
        if (value == null) {
            // This throws IllegalStateException; NeoForge's DeferredHolder throws
            // NullPointerException for an unbound entry.
            throw new IllegalStateException("Registry entry not present: " + key.location());
        }
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    /** Two holders of the same key stand for the same entry. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> other && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
