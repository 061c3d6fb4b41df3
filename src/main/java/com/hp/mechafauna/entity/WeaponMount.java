package com.hp.mechafauna.entity;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * A turret in a mech model: a yaw bone, a pitch bone under it and a muzzle bone at the barrel's
 * end. Pivots are read from the model's geo file through WeaponPose, in its units: pixels with x
 * negated. Pitch turns about X, so the barrel points along model -Z at rest.
 */
public enum WeaponMount {
    /**
     * Each entry is the model name, then the yaw, pitch and muzzle bone names in that model's geo
     * file.
     */
    TANK_CANNON("mechanical_tank", "turret", "cannon", "cannon_muzzle"),
    DRONE_GUN("mechanical_drone", "gun_yaw", "gun_pitch", "gun_muzzle"),
    MILITARY_DRONE_GUN("military_drone", "gun_yaw", "gun_pitch", "gun_muzzle"),
    MECH_GUN("heavy_mech", "gun_yaw", "gun_pitch", "gun_muzzle"),
    MECH_MISSILES("heavy_mech", "missile_yaw", "missile_pitch", "missile_muzzle"),
    FLAME_CRAWLER("flame_crawler", "flamer_yaw", "flamer_pitch", "flamer_muzzle"),
    PRISM_LENS("prism_sentinel", "lens_yaw", "lens_pitch", "lens_muzzle"),
    // 飞碟的四门武器，枪管沿 x 轴向外（见 RadialWeaponAim）。
    SAUCER_LEFT_GATLING("flying_saucer_boss", "left_gatling_yaw", "left_gatling_pitch", "left_gatling_muzzle_0"),
    SAUCER_RIGHT_GATLING("flying_saucer_boss", "right_gatling_yaw", "right_gatling_pitch", "right_gatling_muzzle_0"),
    SAUCER_LEFT_MISSILES("flying_saucer_boss", "left_missiles_yaw", "left_missiles_pitch", "left_missiles_muzzle_0"),
    SAUCER_RIGHT_MISSILES("flying_saucer_boss", "right_missiles_yaw", "right_missiles_pitch", "right_missiles_muzzle_0");

    private final String model;
    private final String yawBone;
    private final String pitchBone;
    private final String muzzleBone;

    WeaponMount(String model, String yawBone, String pitchBone, String muzzleBone) {
        this.model = model;
        this.yawBone = yawBone;
        this.pitchBone = pitchBone;
        this.muzzleBone = muzzleBone;
    }

    /** Model name for WeaponPose.forModel. */
    String model() {
        return model;
    }

    public String yawBone() {
        return yawBone;
    }

    public String pitchBone() {
        return pitchBone;
    }

    public Vec3 yawPivot() {
        // Looked up through WeaponPose on every call, not stored in the mount.
        return WeaponPose.forModel(model).bonePivot(yawBone);
    }

    public Vec3 pitchPivot() {
        return WeaponPose.forModel(model).bonePivot(pitchBone);
    }

    public Vec3 muzzle() {
        return WeaponPose.forModel(model).bonePivot(muzzleBone);
    }

    /**
     * Turns the mount so the ray from the pitch pivot through the muzzle meets the target.
     * parentToWorld maps the yaw bone's parent space (with the yaw bone's own offset) to the
     * world. A null target leaves the mount at rest.
     */
    public Aim aim(Matrix4d parentToWorld, Vec3 target) {
        Vec3 yawPivot = yawPivot();
        Vec3 pitchPivot = pitchPivot();
        // The rest pose still applies the parent transform, so muzzle points follow the body.
        if (target == null) {
            return new Aim(parentToWorld, yawPivot, pitchPivot, 0.0F, 0.0F);
        }
        // false: these mounts pitch about X.
        double[] angles = RadialWeaponAim.solve(parentToWorld, yawPivot, pitchPivot, muzzle(), target, false);
        return new Aim(parentToWorld, yawPivot, pitchPivot, (float) angles[0], (float) angles[1]);
    }

    /** A Blockbench point in pixels, with x negated as WeaponPose reads pivots. */
    public static Vec3 point(double x, double y, double z) {
        // Example: Blockbench (3, 10, -2) becomes (-3, 10, -2).
        return new Vec3(-x, y, z);
    }

    /**
     * Model space to world: at the entity position, turned by 180 - body yaw as the renderer
     * turns the model (model -Z faces forward), scaled by the model scale and 1/16 per pixel.
     */
    public static Matrix4d modelToWorld(Vec3 position, float bodyYaw, double scale) {
        // Example: scale 1 gives 1/16 = 0.0625 blocks a pixel, so a 32-pixel-tall model stands 2
        // blocks high.
        double blocks = scale / 16.0;
        return new Matrix4d()
                .translate(position.x, position.y, position.z)
                .rotateY(Math.toRadians(180.0F - bodyYaw))
                .scale(blocks, blocks, blocks);
    }

    public static Vec3 transform(Matrix4d matrix, Vec3 point) {
        Vector3d result = matrix.transformPosition(new Vector3d(point.x, point.y, point.z));
        return new Vec3(result.x, result.y, result.z);
    }

    /**
     * Turns local +Z onto a projectile's flight direction, for yaw and pitch in the projectile's
     * degrees (yaw = atan2(x, z), pitch = atan2(y, horizontal)).
     */
    public static Quaternionf projectileRotation(float yaw, float pitch) {
        // Yaw about Y first, then pitch about the turned X; the pitch is negated so a positive
        // pitch tilts +Z upward.
        return new Quaternionf()
                .rotationY((float) Math.toRadians(yaw))
                .rotateX((float) Math.toRadians(-pitch));
    }

    /**
     * A solved aim: yaw and pitch are the bone rotations in radians (GeckoLib's rotY and rotX).
     */
    public static final class Aim {
        private final Matrix4d pose;
        private final float yaw;
        private final float pitch;

        private Aim(Matrix4d parentToWorld, Vec3 yawPivot, Vec3 pitchPivot, float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
            // The turned pose is built once; every muzzle point reuses it.
            this.pose = RadialWeaponAim.turn(parentToWorld, yawPivot, pitchPivot, yaw, pitch, false);
        }

        public float yaw() {
            return yaw;
        }

        public float pitch() {
            return pitch;
        }

        /** World position of a point that turns with the pitch bone. */
        public Vec3 muzzle(Vec3 modelPoint) {
            // modelPoint uses the same units as the pivots: pixels with x negated.
            return transform(pose, modelPoint);
        }
    }
}
