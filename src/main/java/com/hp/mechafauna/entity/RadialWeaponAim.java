package com.hp.mechafauna.entity;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;

/**
 * Aiming maths for a turret made of a yaw bone (about Y) and a pitch bone below it. All points are
 * in WeaponPose model units: pixels, x negated. The weapon points along the ray from the pitch
 * pivot through the muzzle; an aim turns that ray onto the target.
 */
public final class RadialWeaponAim {
    /**
     * Fixed-point rounds of the yaw and pitch solve; they only matter when the pitch pivot sits
     * off the yaw axis, and settle within a few rounds.
     */
    private static final int SOLVE_ROUNDS = 8;

    private RadialWeaponAim() {
    }

    /**
     * Saucer weapons: their barrels point out along x, so pitch turns about Z.
     */
    public static Angles aim(Matrix4d parent, Vec3 yawPivot, Vec3 pitchPivot, Vec3 muzzlePivot, Vec3 target) {
        double[] angles = solve(parent, yawPivot, pitchPivot, muzzlePivot, target, true);
        return new Angles((float) Math.toDegrees(angles[0]), (float) Math.toDegrees(angles[1]));
    }

    /**
     * Returns a new matrix: yaw about Y at the yaw pivot, then pitch about Z at the pitch pivot,
     * as MechModel turns those bones.
     */
    public static Matrix4d transform(Matrix4d parent, Vec3 yawPivot, Vec3 pitchPivot, float yawDegrees, float pitchDegrees) {
        return new Matrix4d(parent)
                .translate(yawPivot.x, yawPivot.y, yawPivot.z)
                .rotateY(Math.toRadians(yawDegrees))
                .translate(-yawPivot.x, -yawPivot.y, -yawPivot.z)
                .translate(pitchPivot.x, pitchPivot.y, pitchPivot.z)
                .rotateZ(Math.toRadians(pitchDegrees))
                .translate(-pitchPivot.x, -pitchPivot.y, -pitchPivot.z);
    }

    /**
     * Returns {yaw, pitch} in radians, wrapped to [-pi, pi]. Yaw is found first from the
     * horizontal plane (the target must lie on the barrel's horizontal line), then pitch from the
     * plane the pitch axis turns in; the two are repeated since each depends on the other.
     */
    static double[] solve(Matrix4d parent, Vec3 yawPivot, Vec3 pitchPivot, Vec3 muzzle, Vec3 target, boolean pitchAboutZ) {
        Vector3d local = new Matrix4d(parent).invert().transformPosition(new Vector3d(target.x, target.y, target.z));
        // Target from the yaw pivot, pitch pivot from the yaw pivot, barrel from the pitch pivot.
        double wx = local.x - yawPivot.x;
        double wy = local.y - yawPivot.y;
        double wz = local.z - yawPivot.z;
        double ox = pitchPivot.x - yawPivot.x;
        double oy = pitchPivot.y - yawPivot.y;
        double oz = pitchPivot.z - yawPivot.z;
        double vx = muzzle.x - pitchPivot.x;
        double vy = muzzle.y - pitchPivot.y;
        double vz = muzzle.z - pitchPivot.z;
        double radius = Math.sqrt(wx * wx + wz * wz);
        double yaw = 0.0;
        double pitch = 0.0;
        for (int round = 0; round < SOLVE_ROUNDS; round++) {
            double cos = Math.cos(pitch);
            double sin = Math.sin(pitch);
            double dx = pitchAboutZ ? vx * cos - vy * sin : vx;
            double dz = pitchAboutZ ? vz : vy * sin + vz * cos;
            // The point of the barrel's horizontal line at the target's distance from the yaw
            // axis, taking the root ahead of the pitch pivot. A target closer than the line can
            // reach gets the nearest point instead.
            double a = dx * dx + dz * dz;
            double qx = ox;
            double qz = oz;
            if (a > 1.0E-9) {
                double b = ox * dx + oz * dz;
                double c = ox * ox + oz * oz - radius * radius;
                double s = (-b + Math.sqrt(Math.max(0.0, b * b - a * c))) / a;
                qx += s * dx;
                qz += s * dz;
            }
            // A turn about Y by an angle adds it to atan2(x, z).
            yaw = Math.atan2(wx, wz) - Math.atan2(qx, qz);
            double cy = Math.cos(yaw);
            double sy = Math.sin(yaw);
            // The target in the yaw bone's frame, from the pitch pivot.
            double ux = wx * cy - wz * sy - ox;
            double uy = wy - oy;
            double uz = wx * sy + wz * cy - oz;
            pitch = pitchAboutZ
                    ? Math.atan2(uy, ux) - Math.atan2(vy, vx)
                    : Math.atan2(uz, uy) - Math.atan2(vz, vy);
            pitch = wrap(pitch);
        }
        return new double[] {wrap(yaw), pitch};
    }

    private static double wrap(double radians) {
        return Math.atan2(Math.sin(radians), Math.cos(radians));
    }

    public record Angles(float yawDegrees, float pitchDegrees) {
    }
}
