// Stand-in for Minecraft 1.21.1's ServerLevel: plain, written from the mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The one world of the stand-in game (not client side). The game makes it at world start, adds
 * the player with {@link #addPlayer} and calls {@link #tick} once a game tick.
 */
public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Makes the flat world; the damage types and their tags come from the data files (read once). */
    public ServerLevel() {
        super(false);
        DamageTypes.load();
    }

    /** Adds a player: it joins the entities and starts seeing every entity there. */
    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        entities.add(player);
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity != player) entity.startSeenByPlayer(player);
        }
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    /** A new entity is seen by every player at once (there is no view distance here). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addPlayer(player);
            return true;
        }
        if (!super.addFreshEntity(entity)) return false;
        for (ServerPlayer player : players) {
            entity.startSeenByPlayer(player);
        }
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    /** The entity with that UUID, or null. */
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    /**
     * One game tick: the game time counts up; every entity that rides nothing ticks, then its
     * passengers ride-tick after it; the removed ones leave the world.
     */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                entity.tick();
                tickPassengers(entity);
            }
        }
        dropRemoved();
    }

    private static void tickPassengers(Entity vehicle) {
        for (Entity passenger : new ArrayList<>(vehicle.getPassengers())) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
                passenger.stopRiding();
            } else {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    /** Takes the removed entities out of the world; the players stop seeing them. */
    public void dropRemoved() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) continue;
            entities.remove(entity);
            if (entity instanceof ServerPlayer player) {
                players.remove(player);
            } else {
                for (ServerPlayer player : players) entity.stopSeenByPlayer(player);
            }
        }
    }

    /**
     * Sends particles to the client: the options go through their type's stream codec and back,
     * as over the network, and the client's particle engine makes them. With count 0 one particle
     * is made that moves by (dx, dy, dz) x speed; otherwise count particles spread around the point
     * by (dx, dy, dz), each with a random motion of about speed. Returns how many were made.
     */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, T>) options.getType().streamCodec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, options);
        T received = codec.decode(buffer);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.particleEngine == null) return 0;
        if (count == 0) {
            minecraft.particleEngine.createParticle(received, x, y, z, dx * speed, dy * speed, dz * speed);
            return 1;
        }
        for (int i = 0; i < count; i++) {
            minecraft.particleEngine.createParticle(received,
                    x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                    random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
        // Returns how many particles were made. Minecraft's ServerLevel.sendParticles returns how
        // many players the packet was sent to.
        return count;
    }
}
