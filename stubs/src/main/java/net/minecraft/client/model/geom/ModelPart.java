// Stand-in for Minecraft's ModelPart: plain, written from the mod's callers.
package net.minecraft.client.model.geom;

/** One posable part of a model: an offset and rotations in radians (X, then Y, then Z). */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;

    /**
     * Built from an offset only. Minecraft's ModelPart is built from cubes and child parts.
     */
    public ModelPart(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** Takes the other part's offset and rotations. */
    public void copyFrom(ModelPart other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.xRot = other.xRot;
        this.yRot = other.yRot;
        this.zRot = other.zRot;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "xRot %.3f yRot %.3f zRot %.3f", xRot, yRot, zRot);
    }
}
