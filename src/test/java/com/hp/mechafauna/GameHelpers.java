package com.hp.mechafauna;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Helpers the test classes share for the stand-in game. */
final class GameHelpers {
    /** The mod's living entity types, each with a spawn egg. */
    static final List<String> LIVING = List.of("rideable_mechanical_wolf", "mechanical_wolf", "mechanical_tank",
            "mechanical_drone", "military_drone", "mechanical_spider", "heavy_mech", "flame_crawler", "prism_sentinel",
            "flying_saucer_boss");

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private GameHelpers() {
    }

    /** Runs "summon args" and returns the entity it made. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T summon(Main game, String args) {
        String out = game.run("summon " + args);
        // Takes the number after "summoned #". (?s) lets the match run over any later lines.
        // Output without that text fails in parseInt, and a wrong type fails where the caller
        // assigns the result.
        return (T) game.level.getEntity(Integer.parseInt(out.replaceAll("(?s)summoned #(\\d+).*", "$1")));
    }

    /** The world's entities of that class that are not removed, in the order they were added. */
    static <T> List<T> all(Main game, Class<T> type) {
        // Discarded entities can still be listed, hence the isRemoved filter. The returned list is
        // unmodifiable.
        return StreamSupport.stream(game.level.getAllEntities().spliterator(), false)
                .filter(entity -> type.isInstance(entity) && !entity.isRemoved()).map(type::cast).toList();
    }

    /** The entity's burning ticks, as it saves them. */
    static int fireTicks(Entity entity) {
        return entity.saveWithoutId(new CompoundTag()).getInt("Fire");
    }
}
