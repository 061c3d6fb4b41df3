// Stand-in for NeoForge's NetworkRegistry: the payload channels registered through PayloadRegistrar, by direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    static final Map<ResourceLocation, Channel<?>> TO_SERVER = new HashMap<>();
    /** The one player of the single-player world, both the sender to the server and the client's player. Set at world start. */
    private static Supplier<Player> player = () -> null;

    private NetworkRegistry() {
    }

    public static void setPlayer(Supplier<Player> localPlayer) {
        player = localPlayer;
    }

    public static Player player() {
        return player.get();
    }

    public static Channel<?> toServer(ResourceLocation id) {
        return TO_SERVER.get(id);
    }

    public record Channel<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
