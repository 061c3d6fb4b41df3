// Stand-in for Minecraft's ClientPacketListener: plain, written from the mod's callers; the client's connection to its server.
package net.minecraft.client.multiplayer;

/** Present while the client is connected to a world (the integrated server here). */
public class ClientPacketListener {
}
