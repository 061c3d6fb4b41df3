// Stand-in for NeoForge's PacketDistributor: the payload goes through its channel's StreamCodec (encoded, then decoded) to the registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client to the server: the handler's context player is the server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, NetworkRegistry.toServer(payload.type().id()), NetworkRegistry.player());
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, NetworkRegistry.Channel<T> channel,
            Player player) {
        if (channel == null) {
            throw new IllegalStateException("No channel registered for payload " + payload.type().id() + " to the server");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        channel.codec().encode(buffer, (T) payload);
        T decoded = channel.codec().decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        // The handler runs inside this call; NeoForge sends the payload over the connection
        // instead.
        channel.handler().handle(decoded, () -> player);
    }
}
