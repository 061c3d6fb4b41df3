/*
 * Client-to-server packet carrying a rider's ascend, descend and fire inputs for one drone,
 * identified by entity id. The server handler looks up that entity and requires a MechanicalDrone
 * owned by the sender. It applies all three flags only when the sender is both riding and
 * controlling the drone. An owner who is not riding can only send all-false, which clears the
 * drone's controls.
 */
package com.hp.mechafauna.network;

import com.hp.mechafauna.entity.MechanicalDrone;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record DroneControlPayload(int entityId, boolean ascend, boolean descend, boolean firing) implements CustomPacketPayload {
    public static final Type<DroneControlPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mechafauna", "drone_control"));

    /**
     * The encoder and decoder must use the same order: varint id, then ascend, descend, firing.
     * Java evaluates constructor arguments left to right, so the reads follow the write order, and
     * reordering either side would silently swap flags.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DroneControlPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.entityId());
                buffer.writeBoolean(payload.ascend());
                buffer.writeBoolean(payload.descend());
                buffer.writeBoolean(payload.firing());
            },
            buffer -> new DroneControlPayload(buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Version string "1" for this registrar; client and server must agree on it for the
        // channel to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(TYPE, STREAM_CODEC, DroneControlPayload::handle);
    }

    private static void handle(DroneControlPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // An unknown or unloaded id yields null, which fails the instanceof check below, so the
        // packet is ignored.
        Entity entity = player.serverLevel().getEntity(payload.entityId());
        if (!(entity instanceof MechanicalDrone drone) || !drone.isOwnedBy(player)) {
            return;
        }

        // Ownership alone is not enough: the sender must also be this drone's controlling
        // passenger before any input, including firing, is applied.
        if (player.getVehicle() == drone && drone.getControllingPassenger() == player) {
            drone.setManualControls(payload.ascend(), payload.descend(), payload.firing());
        } else if (!payload.ascend() && !payload.descend() && !payload.firing()) {
            drone.setManualControls(false, false, false);
        }
    }
}
