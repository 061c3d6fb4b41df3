// Stand-in for Minecraft's TextureSheetParticle: plain, written from the mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing square of quadSize blocks with a sprite. */
public abstract class TextureSheetParticle extends Particle {
    protected float quadSize;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** Picks the frame for the current age. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    @Override
    public String toString() {
        return super.toString() + String.format(java.util.Locale.ROOT, " size %.2f sprite %s", quadSize, sprite);
    }
}
