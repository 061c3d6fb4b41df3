/*
 * Each client tick, after the tick's own work, drains the fire support key's queued presses and
 * sends one empty FireSupportPayload per press, dropping presses made with no player or server
 * connection.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.network.FireSupportPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends the server one fire support request for each click of the fire support key. */
@EventBusSubscriber(modid = "mechafauna", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class FireSupportClientEvents {
    private FireSupportClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick reports one buffered press per call, so the loop drains every press queued
        // since the last tick; a single if would leave the rest for later ticks.
        while (ModKeyMappings.FIRE_SUPPORT.consumeClick()) {
            // Presses made without a player or a connection are still consumed, so they are
            // discarded rather than sent later.
            if (minecraft.player != null && minecraft.getConnection() != null) {
                PacketDistributor.sendToServer(new FireSupportPayload());
            }
        }
    }
}
