// Stand-in for Minecraft 1.21.1's CustomPacketPayload: plain, written from the mod's callers.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel id of a payload. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
