// Stand-in for Minecraft 1.21.1's ServerBossEvent: plain, written from the mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * A boss bar the server shows to its players. The bars that have players are "live": the client
 * overlay reads them through {@link #liveEvents()}.
 */
public class ServerBossEvent extends BossEvent {
    private static final List<ServerBossEvent> LIVE = new ArrayList<>();

    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** The bars shown to at least one player, oldest first. */
    public static synchronized List<ServerBossEvent> liveEvents() {
        return List.copyOf(LIVE);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        synchronized (ServerBossEvent.class) {
            if (!LIVE.contains(this)) LIVE.add(this);
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        if (players.isEmpty()) {
            synchronized (ServerBossEvent.class) {
                LIVE.remove(this);
            }
        }
    }

    public void removeAllPlayers() {
        players.clear();
        synchronized (ServerBossEvent.class) {
            LIVE.remove(this);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public boolean isVisible() {
        // Always true here; vanilla's setVisible can hide the bar.
        return visible;
    }
}
