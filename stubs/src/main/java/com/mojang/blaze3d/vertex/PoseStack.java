// Stand-in for Mojang's PoseStack: plain, written from the mod's callers, over JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms: the top pose turns model coordinates into camera-relative ones. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        Pose top = poses.peek();
        poses.push(new Pose(new Matrix4f(top.pose)));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("PoseStack popped more often than pushed");
        }
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    /** True when every push has been popped. */
    public boolean clear() {
        return poses.size() == 1;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        poses.peek().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        poses.peek().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        poses.peek().pose.rotate(rotation);
    }

    /**
     * No normal matrix here, unlike Minecraft's Pose.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
