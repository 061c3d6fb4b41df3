// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf: the buffer payloads and particle options are encoded into.
package net.minecraft.network;

/**
 * Carries no registry access, unlike vanilla's.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
