/*
 * Empty client-to-server signal asking the server to trigger fire support for the sender. It has
 * no fields, and the handler passes the sending server player to FireSupport.activate.
 */
package com.hp.mechafauna.network;

import com.hp.mechafauna.item.FireSupport;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record FireSupportPayload() implements CustomPacketPayload {
    public static final Type<FireSupportPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mechafauna", "fire_support"));

    /**
     * unit writes zero bytes and decodes every packet to this one shared instance, which is fine
     * because the record has no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FireSupportPayload> STREAM_CODEC = StreamCodec.unit(new FireSupportPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(TYPE, STREAM_CODEC, FireSupportPayload::handle);
    }

    private static void handle(FireSupportPayload payload, IPayloadContext context) {
        // The handler acts only for a ServerPlayer; a packet from any other context is dropped
        // without effect.
        if (context.player() instanceof ServerPlayer player) {
            FireSupport.activate(player);
        }
    }
}
