// Stand-in for GeckoLib's GeoBone: plain, written from the mod's callers.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import software.bernie.geckolib.animation.state.BoneSnapshot;

/**
 * One bone of a GeckoLib model, read from the geo.json: its parent, its pivot in model pixels
 * (x negated, as the renderer works in a flipped x), its rest rotation in radians (x and y
 * negated likewise), and the pose code sets on it (rotation, hidden). Nothing here moves or scales a bone, so
 * its offset stays 0 and its scale 1.
 */
public class GeoBone {
    private final String name;
    @Nullable
    private final GeoBone parent;
    private final List<GeoBone> children = new ArrayList<>();
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final BoneSnapshot initialSnapshot;
    private float rotX;
    private float rotY;
    private float rotZ;
    private boolean hidden;
    private boolean childrenHidden;

    public GeoBone(String name, @Nullable GeoBone parent, float pivotX, float pivotY, float pivotZ,
            float rotX, float rotY, float rotZ) {
        this.name = name;
        this.parent = parent;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.initialSnapshot = new BoneSnapshot(rotX, rotY, rotZ);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public BoneSnapshot getInitialSnapshot() {
        return initialSnapshot;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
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

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    public void updateRotation(float x, float y, float z) {
        setRotX(x);
        setRotY(y);
        setRotZ(z);
    }

    /**
     * Always 0 here, and scale is always 1. GeckoLib's bone keeps a position and scale that
     * animations and code can set.
     */
    public float getPosX() {
        return 0;
    }

    public float getPosY() {
        return 0;
    }

    public float getPosZ() {
        return 0;
    }

    public float getScaleX() {
        return 1;
    }

    public float getScaleY() {
        return 1;
    }

    public float getScaleZ() {
        return 1;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Leaves childrenHidden alone; GeckoLib's setHidden sets it to the same value as well.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    /**
     * Ends code's write to the bone for this frame. GeckoLib uses it to tell code-set poses from
     * animated ones; with no keyframes applied here, there is nothing to tell apart.
     */
    public void resetStateChanges() {
    }

    @Override
    public String toString() {
        return name;
    }
}
