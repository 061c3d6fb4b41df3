// Stand-in for Minecraft 1.21.1's Mth: plain, written from the mod's callers.
package net.minecraft.util;

/** Small maths helpers; angles in degrees unless named otherwise. */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    private Mth() {
    }

    /**
     * This is an exact Math.sin; Minecraft's Mth.sin reads a 65536-entry table, so results differ
     * slightly.
     */
    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** An angle brought into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** Interpolates between two angles the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    /** Moves {@code current} toward {@code target} by at most {@code step}. */
    public static float approach(float current, float target, float step) {
        step = Math.abs(step);
        return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
    }

    /** Turns the angle {@code current} toward {@code target} the short way by at most {@code step} degrees. */
    public static float approachDegrees(float current, float target, float step) {
        float difference = wrapDegrees(target - current);
        return approach(current, current + difference, step);
    }
}
