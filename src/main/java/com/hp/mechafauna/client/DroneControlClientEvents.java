/*
 * Captures the local player's drone flight inputs each client tick, applies them to the drone on
 * the client and sends them to the server only when they change. Left mouse presses are
 * intercepted while riding an owned drone so they set a firing flag instead of reaching vanilla
 * attack handling. The static fields hold the last sent state and the mouse flag across both
 * handlers.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.network.DroneControlPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "mechafauna", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DroneControlClientEvents {
    /**
     * Minus one means no control state is active; any other value is the entity id of the drone
     * last reported to the server.
     */
    private static int lastDroneId = -1;
    private static boolean lastAscend;
    private static boolean lastDescend;
    private static boolean lastFiring;
    /**
     * Set and cleared by the mouse handler and read on the next tick, because the cancelled left
     * click never reaches the attack key mapping.
     */
    private static boolean mouseFiring;

    private DroneControlClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Leaving the drone, losing ownership or the player vanishing sends one final all-false
        // payload for the old id so the server stops ascending, descending or firing, then resets
        // the state so this runs only once.
        if (player == null || !(player.getVehicle() instanceof MechanicalDrone drone) || !drone.isOwnedBy(player)) {
            if (lastDroneId != -1) {
                if (minecraft.getConnection() != null) {
                    PacketDistributor.sendToServer(new DroneControlPayload(lastDroneId, false, false, false));
                }
                lastDroneId = -1;
                lastAscend = false;
                lastDescend = false;
                lastFiring = false;
                mouseFiring = false;
            }
            return;
        }

        // Any open screen forces all inputs false, so typing in chat or a menu does not fly or
        // fire the drone.
        boolean controlsActive = minecraft.screen == null;
        boolean ascend = controlsActive && minecraft.options.keyJump.isDown();
        // Left control is polled directly from GLFW rather than through a key mapping, so it
        // cannot be rebound in the options.
        boolean descend = controlsActive && GLFW.glfwGetKey(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS;
        boolean firing = controlsActive && (mouseFiring || minecraft.options.keyAttack.isDown());
        // Applied locally every tick for immediate client-side response, while the server copy
        // only updates on change.
        drone.setManualControls(ascend, descend, firing);

        // Sends only on edges: holding jump sends once when ascend becomes true and once when it
        // is released, with no packets on the ticks in between; switching drones also forces a
        // send.
        if (lastDroneId != drone.getId() || ascend != lastAscend || descend != lastDescend || firing != lastFiring) {
            if (minecraft.getConnection() != null) {
                PacketDistributor.sendToServer(new DroneControlPayload(drone.getId(), ascend, descend, firing));
            }
            lastDroneId = drone.getId();
            lastAscend = ascend;
            lastDescend = descend;
            lastFiring = firing;
        }
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }

        boolean ridingOwnedDrone = minecraft.player != null
                && minecraft.player.getVehicle() instanceof MechanicalDrone drone
                && drone.isOwnedBy(minecraft.player);
        if (event.getAction() == GLFW.GLFW_PRESS) {
            if (!ridingOwnedDrone || minecraft.screen != null) {
                return;
            }

            mouseFiring = true;
            // Releasing the mapping bound to the left button and draining queued clicks stops a
            // press that already registered from triggering an attack or block break.
            KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(event.getButton()), false);
            while (minecraft.options.keyAttack.consumeClick()) {
            }
            // Cancelling keeps vanilla mouse handling from seeing the press.
            event.setCanceled(true);
        } else if (event.getAction() == GLFW.GLFW_RELEASE) {
            // Cleared unconditionally so a release after dismounting or opening a screen cannot
            // leave firing stuck on.
            mouseFiring = false;
            if (ridingOwnedDrone && minecraft.screen == null) {
                KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(event.getButton()), false);
                while (minecraft.options.keyAttack.consumeClick()) {
                }
                event.setCanceled(true);
            }
        }
    }
}
