// Stand-in for Minecraft's ClientLevel: plain, written from the mod's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The client's view of the one world: client side, and its entities are the server world's own
 * (nothing ticks here).
 */
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    /** The entities to draw: every entity of the world. */
    public Iterable<Entity> entitiesForRendering() {
        return server.getAllEntities();
    }

    @Override
    protected List<Entity> entities() {
        List<Entity> entities = new ArrayList<>();
        server.getAllEntities().forEach(entities::add);
        return entities;
    }
}
