// Stand-in for Minecraft 1.21.1's Packet: named by the mod's part entity only.
package net.minecraft.network.protocol;

/**
 * Declares nothing, unlike vanilla's, which declares type() and handle().
 */
public interface Packet<T> {
}
