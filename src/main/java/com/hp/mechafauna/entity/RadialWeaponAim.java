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
     * Rounds of the solve; only a pitch pivot off the yaw axis needs more than one.
     */
    private static final int SOLVE_ROUNDS = 8;

    private RadialWeaponAim() {
    }

    /**
     * Saucer weapons: their barrels point out along x, so pitch turns about Z.
     */
    public static Angles aim(Matrix4d parent, Vec3 yawPivot, Vec3 pitchPivot, Vec3 muzzlePivot, Vec3 target) {
        // true: saucer barrels lie along x and pitch about Z, unlike WeaponMount's barrels along
        // -Z.
        double[] angles = solve(parent, yawPivot, pitchPivot, muzzlePivot, target, true);
        return new Angles((float) Math.toDegrees(angles[0]), (float) Math.toDegrees(angles[1]));
    }

    /**
     * Returns a new matrix: yaw about Y at the yaw pivot, then pitch about Z at the pitch pivot,
     * as MechModel turns those bones.
     */
    public static Matrix4d transform(Matrix4d parent, Vec3 yawPivot, Vec3 pitchPivot, float yawDegrees, float pitchDegrees) {
        return turn(parent, yawPivot, pitchPivot, Math.toRadians(yawDegrees), Math.toRadians(pitchDegrees), true);
    }

    /**
     * A new matrix: parent, then yaw about Y at the yaw pivot, then pitch (radians) about Z or X at
     * the pitch pivot; the pose that {@link #solve} aims.
     */
    static Matrix4d turn(Matrix4d parent, Vec3 yawPivot, Vec3 pitchPivot, double yaw, double pitch, boolean pitchAboutZ) {
        Matrix4d matrix = new Matrix4d(parent)
                .translate(yawPivot.x, yawPivot.y, yawPivot.z)
                .rotateY(yaw)
                .translate(-yawPivot.x, -yawPivot.y, -yawPivot.z)
                .translate(pitchPivot.x, pitchPivot.y, pitchPivot.z);
        if (pitchAboutZ) {
            matrix.rotateZ(pitch);
        } else {
            matrix.rotateX(pitch);
        }
        return matrix.translate(-pitchPivot.x, -pitchPivot.y, -pitchPivot.z);
    }

    /**
     * Returns {yaw, pitch} in radians, wrapped to [-pi, pi]. A turn about the pitch axis keeps the
     * barrel's share along that axis, so yaw must give the target (seen from the pitch pivot) the
     * same share; of the two yaws that do, the one needing the smaller pitch wins. The distance to
     * the target depends a little on yaw when the pitch pivot is off the yaw axis, hence the
     * rounds.
     */
    static double[] solve(Matrix4d parent, Vec3 yawPivot, Vec3 pitchPivot, Vec3 muzzle, Vec3 target, boolean pitchAboutZ) {
        // Brings the target into the yaw bone's parent space, where the pivots live; parent must
        // be invertible, which a model scale of 0 is not.
        Vector3d local = new Matrix4d(parent).invert().transformPosition(new Vector3d(target.x, target.y, target.z));
        // Target from the yaw pivot, pitch pivot from the yaw pivot, barrel from the pitch pivot.
        Vec3 w = new Vec3(local.x - yawPivot.x, local.y - yawPivot.y, local.z - yawPivot.z);
        Vec3 o = pitchPivot.subtract(yawPivot);
        Vec3 v = muzzle.subtract(pitchPivot);
        double horizontal = Math.sqrt(w.x * w.x + w.z * w.z);
        // Divides by the barrel length, so the muzzle must not sit on the pitch pivot.
        double share = (pitchAboutZ ? v.z : v.x) / v.length();
        // Turning w by -yaw about Y leaves (x, z) as (R cos(yaw + a), R sin(yaw + a)) with
        // a = atan2(w.z, w.x).
        double phase = Math.atan2(w.z, w.x);
        double yaw = 0.0;
        double pitch = 0.0;
        for (int round = 0; round < SOLVE_ROUNDS; round++) {
            double distance = fromPitchPivot(w, o, yaw).length();
            // The target's coordinate along the pitch axis that the yaw must produce. Example:
            // share 0 and an offset of 0 give wanted 0, so the yaw brings the target into the
            // barrel's plane.
            double wanted = share * distance + (pitchAboutZ ? o.z : o.x);
            // The clamp keeps acos defined when no yaw reaches wanted; the nearest yaw is used
            // then. A target straight above or below gives spread 0.
            double spread = horizontal < 1.0E-9 ? 0.0 : Math.acos(Math.max(-1.0, Math.min(1.0,
                    (pitchAboutZ ? -wanted : wanted) / horizontal)));
            double bestPitch = Double.MAX_VALUE;
            // Two candidate yaws, at minus and plus spread.
            for (double sign = -1.0; sign <= 1.0; sign += 2.0) {
                // X axis: the turned x is R cos(yaw + a). Z axis: the turned z is
                // R sin(yaw + a) = -R cos(yaw + a + pi/2).
                double candidate = wrap(sign * spread - phase - (pitchAboutZ ? Math.PI / 2.0 : 0.0));
                Vec3 u = fromPitchPivot(w, o, candidate);
                double candidatePitch = pitchAboutZ
                        ? Math.atan2(u.y, u.x) - Math.atan2(v.y, v.x)
                        : Math.atan2(u.z, u.y) - Math.atan2(v.z, v.y);
                candidatePitch = wrap(candidatePitch);
                if (Math.abs(candidatePitch) < Math.abs(bestPitch)) {
                    bestPitch = candidatePitch;
                    yaw = candidate;
                }
            }
            // The next round measures distance with this round's yaw.
            pitch = bestPitch;
        }
        return new double[] {yaw, pitch};
    }

    /** The yaw-relative target w, seen in the yaw bone's frame from the pitch pivot. */
    private static Vec3 fromPitchPivot(Vec3 w, Vec3 o, double yaw) {
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        return new Vec3(w.x * cos - w.z * sin - o.x, w.y - o.y, w.x * sin + w.z * cos - o.z);
    }

    private static double wrap(double radians) {
        // Maps any angle into [-pi, pi]; 3pi/2 becomes -pi/2.
        return Math.atan2(Math.sin(radians), Math.cos(radians));
    }

    public record Angles(float yawDegrees, float pitchDegrees) {
    }
}
