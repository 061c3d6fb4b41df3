// Stand-in for NeoForge's PartEntity: plain, written from the mod's callers.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

/**
 * A hitbox that belongs to a parent entity. The level does not keep or tick it; the parent
 * places it and hands it out through getParts, and the level's entity searches find it.
 */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
