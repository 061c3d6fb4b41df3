// Stand-in for Minecraft 1.21.1's ServerEntity: plain, written from the mod's callers.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

/** The server's tracking record of one entity. */
public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity entity() {
        return entity;
    }
}
