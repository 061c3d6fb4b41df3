// Stand-in for GeckoLib's BoneSnapshot: plain, written from the mod's callers.
package software.bernie.geckolib.animation.state;

/** A bone's rest rotation (radians) as the model file gives it. */
public final class BoneSnapshot {
    /**
     * Holds rotation only; GeckoLib's snapshot also holds offset and scale.
     */
    private final float rotX;
    private final float rotY;
    private final float rotZ;

    public BoneSnapshot(float rotX, float rotY, float rotZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }
}
