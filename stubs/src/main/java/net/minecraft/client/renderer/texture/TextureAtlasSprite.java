// Stand-in for Minecraft's TextureAtlasSprite: plain, written from the mod's callers; a named texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlasSprite {
    private final ResourceLocation name;

    /**
     * Only a name; Minecraft's sprite holds its atlas coordinates and size.
     */
    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
