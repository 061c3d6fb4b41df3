// Stand-in for Minecraft's ParticleRenderType: plain, written from the mod's callers.
package net.minecraft.client.particle;

/** How a particle is drawn; particles are grouped by it. */
public final class ParticleRenderType {
    /**
     * The only type here. Minecraft's class has several more.
     */
    public static final ParticleRenderType PARTICLE_SHEET_LIT = new ParticleRenderType("PARTICLE_SHEET_LIT");

    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
