// Stand-in for Minecraft 1.21.1's ServerEntity: plain, written from the mod's callers.
package net.minecraft.server.level;

/**
 * The server's tracking record of one entity; it only appears as the argument of
 * Entity.getAddEntityPacket, since entities are shared with the client here.
 */
public class ServerEntity {
}
