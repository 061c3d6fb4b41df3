// Stand-in for Minecraft 1.21.1's ClientGamePacketListener: named by the mod's part entity only.
package net.minecraft.network.protocol.game;

/**
 * Declares none of vanilla's handler methods.
 */
public interface ClientGamePacketListener {
}
