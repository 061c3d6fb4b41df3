// Stand-in for Minecraft's Particle: plain, written from the mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * A client-only effect: a position, a velocity, a colour and an age. By default it drifts by its
 * velocity each tick and is removed when its age reaches its lifetime.
 */
public abstract class Particle {
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Only velocity moves it here. Minecraft's Particle also applies gravity, friction and
        // collision each tick.
        x += xd;
        y += yd;
        z += zd;
    }

    public abstract ParticleRenderType getRenderType();

    /** Packed block and sky light; the level's full brightness here. */
    public int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s at %.2f %.2f %.2f age %d/%d colour %.2f %.2f %.2f %s",
                getClass().getSimpleName(), x, y, z, age, lifetime, rCol, gCol, bCol, getRenderType());
    }
}
