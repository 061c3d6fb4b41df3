// Stand-in for Minecraft's SpriteSet: plain, written from the mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The frames of a particle's texture. */
public interface SpriteSet {
    /** The frame for that point of a lifetime: the first at age 0, the last at the end. */
    TextureAtlasSprite get(int age, int lifetime);
}
