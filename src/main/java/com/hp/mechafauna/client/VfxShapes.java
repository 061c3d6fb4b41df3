/*
 * Builds translucent effect shapes as quads by feeding positions and colors into a VertexConsumer,
 * four vertex calls per quad, so the consumer must be set up for quads with position and color.
 * Each shape method loops over angular segments, places corners with cos and sin around an axis,
 * and lets the Matrix4f transform them. Every shape except cylinder returns early when its alpha
 * is at most 0.003. Fades come from per-vertex alpha, such as disc center to rim or wall base to
 * top, and sphere gets its corners from spherePoint.
 */
package com.hp.mechafauna.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class VfxShapes {
    /**
     * SIDE and FORWARD span the horizontal plane used by the flat rings; SIDE and UP also serve as
     * reference vectors for cross products.
     */
    private static final Vec3 SIDE = new Vec3(1.0D, 0.0D, 0.0D);
    private static final Vec3 FORWARD = new Vec3(0.0D, 0.0D, 1.0D);
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);

    private VfxShapes() {
    }

    /**
     * Each dash is one straight quad covering 60% of its angular slot, leaving a 40% gap; with
     * dashes 8 the slot is about 0.785 rad and a dash about 0.471 rad, and angle rotates the whole
     * pattern. With dashes 0 the loop never runs, so nothing is drawn.
     */
    public static void dashedRing(VertexConsumer vertices, Matrix4f matrix, Vec3 center, double radius, double thickness, int dashes, double angle, float red, float green, float blue, float alpha) {
        if (alpha <= 0.003F) {
            return;
        }

        // The band is centered on radius, e.g. radius 2 and thickness 0.5 give inner 1.75 and
        // outer 2.25.
        double outer = radius + thickness * 0.5D;
        double inner = radius - thickness * 0.5D;
        double span = Math.PI * 2.0D / dashes;

        for (int i = 0; i < dashes; i++) {
            double start = angle + i * span;
            double end = start + span * 0.6D;
            Vec3 a0 = SIDE.scale(Math.cos(start)).add(FORWARD.scale(Math.sin(start)));
            Vec3 a1 = SIDE.scale(Math.cos(end)).add(FORWARD.scale(Math.sin(end)));

            vertex(vertices, matrix, center.add(a0.scale(inner)), red, green, blue, alpha);
            vertex(vertices, matrix, center.add(a0.scale(outer)), red, green, blue, alpha);
            vertex(vertices, matrix, center.add(a1.scale(outer)), red, green, blue, alpha);
            vertex(vertices, matrix, center.add(a1.scale(inner)), red, green, blue, alpha);
        }
    }

    /**
     * Draws only the side walls, with no caps, as 12 facets of 30 degrees each; the rim offsets
     * always lie in the XZ plane, so the cross-section is perpendicular to the axis only when
     * direction is vertical.
     */
    public static void cylinder(VertexConsumer vertices, Matrix4f matrix, Vec3 start, Vec3 direction, double length, double radius, float red, float green, float blue, float alpha) {
        Vec3 end = start.add(direction.scale(length));
        for (int i = 0; i < 12; i++) {
            double a0 = i * Math.PI / 6.0D;
            double a1 = (i + 1) * Math.PI / 6.0D;
            Vec3 o0 = new Vec3(Math.cos(a0) * radius, 0.0D, Math.sin(a0) * radius);
            Vec3 o1 = new Vec3(Math.cos(a1) * radius, 0.0D, Math.sin(a1) * radius);

            vertex(vertices, matrix, start.add(o0), red, green, blue, alpha);
            vertex(vertices, matrix, start.add(o1), red, green, blue, alpha);
            vertex(vertices, matrix, end.add(o1), red, green, blue, alpha);
            vertex(vertices, matrix, end.add(o0), red, green, blue, alpha);
        }
    }

    /**
     * A continuous band in the horizontal plane whose inner edge gets a quarter of the alpha, so
     * it fades inward. Clamping inner to 0 turns a wide band into a filled disc, e.g. radius 1 and
     * thickness 3 give inner 0 and outer 2.5.
     */
    public static void flatRing(VertexConsumer vertices, Matrix4f matrix, Vec3 center, double radius, double thickness, int segments, double angle, float red, float green, float blue, float alpha) {
        if (alpha <= 0.003F || radius <= 0.0D) {
            return;
        }

        double outer = radius + thickness * 0.5D;
        double inner = Math.max(0.0D, radius - thickness * 0.5D);
        for (int i = 0; i < segments; i++) {
            double a0 = angle + Math.PI * 2.0D * i / segments;
            double a1 = angle + Math.PI * 2.0D * (i + 1) / segments;
            Vec3 n0 = SIDE.scale(Math.cos(a0)).add(FORWARD.scale(Math.sin(a0)));
            Vec3 n1 = SIDE.scale(Math.cos(a1)).add(FORWARD.scale(Math.sin(a1)));

            vertex(vertices, matrix, center.add(n0.scale(inner)), red, green, blue, alpha * 0.25F);
            vertex(vertices, matrix, center.add(n0.scale(outer)), red, green, blue, alpha);
            vertex(vertices, matrix, center.add(n1.scale(outer)), red, green, blue, alpha);
            vertex(vertices, matrix, center.add(n1.scale(inner)), red, green, blue, alpha * 0.25F);
        }
    }

    public static void disc(VertexConsumer vertices, Matrix4f matrix, Vec3 center, double radius, int segments, float red, float green, float blue, float alpha) {
        if (alpha <= 0.003F) {
            return;
        }

        // A fan with full alpha at the center and zero at the rim, giving a radial fade.
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0D * i / segments;
            double a1 = Math.PI * 2.0D * (i + 1) / segments;
            // Repeating the center as first and fourth corner collapses each quad into a triangle.
            vertex(vertices, matrix, center, red, green, blue, alpha);
            vertex(vertices, matrix, center.add(Math.cos(a0) * radius, 0.0D, Math.sin(a0) * radius), red, green, blue, 0.0F);
            vertex(vertices, matrix, center.add(Math.cos(a1) * radius, 0.0D, Math.sin(a1) * radius), red, green, blue, 0.0F);
            vertex(vertices, matrix, center, red, green, blue, alpha);
        }
    }

    /**
     * A vertical band standing on the circle, opaque at the base and fully transparent at height
     * above it.
     */
    public static void wall(VertexConsumer vertices, Matrix4f matrix, Vec3 center, double radius, double height, int segments, float red, float green, float blue, float alpha) {
        if (alpha <= 0.003F) {
            return;
        }

        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0D * i / segments;
            double a1 = Math.PI * 2.0D * (i + 1) / segments;
            Vec3 b0 = center.add(Math.cos(a0) * radius, 0.0D, Math.sin(a0) * radius);
            Vec3 b1 = center.add(Math.cos(a1) * radius, 0.0D, Math.sin(a1) * radius);

            vertex(vertices, matrix, b0, red, green, blue, alpha);
            vertex(vertices, matrix, b1, red, green, blue, alpha);
            vertex(vertices, matrix, b1.add(0.0D, height, 0.0D), red, green, blue, 0.0F);
            vertex(vertices, matrix, b0.add(0.0D, height, 0.0D), red, green, blue, 0.0F);
        }
    }

    /**
     * Two crossed quads along the segment, one offset sideways and one perpendicular to both, each
     * reaching width on either side, so the full width is twice width.
     */
    public static void ribbon(VertexConsumer vertices, Matrix4f matrix, Vec3 start, Vec3 end, double width, float red, float green, float blue, float alpha) {
        Vec3 heading = end.subtract(start);
        // A near-zero heading has no direction to build the side vectors from.
        if (alpha <= 0.003F || heading.lengthSqr() < 1.0E-8D) {
            return;
        }

        // The cross product vanishes for a vertical heading, e.g. heading (0, 5, 0), so SIDE is
        // used instead.
        Vec3 side = heading.cross(UP);
        if (side.lengthSqr() < 1.0E-8D) {
            side = SIDE;
        }
        side = side.normalize().scale(width);
        // The second quad's offset is perpendicular to both heading and side.
        Vec3 up = heading.cross(side).normalize().scale(width);

        for (Vec3 offset : new Vec3[]{side, up}) {
            vertex(vertices, matrix, start.subtract(offset), red, green, blue, alpha);
            vertex(vertices, matrix, start.add(offset), red, green, blue, alpha);
            vertex(vertices, matrix, end.add(offset), red, green, blue, alpha);
            vertex(vertices, matrix, end.subtract(offset), red, green, blue, alpha);
        }
    }

    /**
     * An open frustum from start to end whose radius and alpha go from the start values to the end
     * values across each quad; it is drawn if either alpha is visible.
     */
    public static void tube(VertexConsumer vertices, Matrix4f matrix, Vec3 start, Vec3 end, double startRadius, double endRadius, int segments, float red, float green, float blue, float startAlpha, float endAlpha) {
        Vec3 heading = end.subtract(start);
        if ((startAlpha <= 0.003F && endAlpha <= 0.003F) || heading.lengthSqr() < 1.0E-8D) {
            return;
        }

        Vec3 forward = heading.normalize();
        // Crossing with a vector nearly parallel to forward gives an unstable result, so SIDE
        // replaces UP when forward is within about 18 degrees of vertical.
        Vec3 reference = Math.abs(forward.y) > 0.95D ? SIDE : UP;
        Vec3 side = forward.cross(reference).normalize();
        // side and up form an orthonormal basis perpendicular to forward, and the rim points go
        // around it.
        Vec3 up = side.cross(forward).normalize();

        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0D * i / segments;
            double a1 = Math.PI * 2.0D * (i + 1) / segments;
            Vec3 o0 = side.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
            Vec3 o1 = side.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));

            vertex(vertices, matrix, start.add(o0.scale(startRadius)), red, green, blue, startAlpha);
            vertex(vertices, matrix, start.add(o1.scale(startRadius)), red, green, blue, startAlpha);
            vertex(vertices, matrix, end.add(o1.scale(endRadius)), red, green, blue, endAlpha);
            vertex(vertices, matrix, end.add(o0.scale(endRadius)), red, green, blue, endAlpha);
        }
    }

    /**
     * Works like flatRing but in the plane perpendicular to axisHint. For axisHint (0, 1, 0) the
     * reference is SIDE, side becomes (0, 0, -1) and forward (1, 0, 0), so angle 0 points at -Z
     * instead of +X as in flatRing.
     */
    public static void axisRing(VertexConsumer vertices, Matrix4f matrix, Vec3 center, Vec3 axisHint, double radius, double thickness, int segments, double angle, float red, float green, float blue, float alpha) {
        if (alpha <= 0.003F || radius <= 0.0D || axisHint.lengthSqr() < 1.0E-8D) {
            return;
        }

        Vec3 axis = axisHint.normalize();
        Vec3 reference = Math.abs(axis.y) > 0.95D ? SIDE : UP;
        Vec3 side = axis.cross(reference).normalize();
        Vec3 forward = side.cross(axis).normalize();
        double outer = radius + thickness * 0.5D;
        double inner = Math.max(0.0D, radius - thickness * 0.5D);
        for (int i = 0; i < segments; i++) {
            double a0 = angle + Math.PI * 2.0D * i / segments;
            double a1 = angle + Math.PI * 2.0D * (i + 1) / segments;
            Vec3 n0 = side.scale(Math.cos(a0)).add(forward.scale(Math.sin(a0)));
            Vec3 n1 = side.scale(Math.cos(a1)).add(forward.scale(Math.sin(a1)));

            vertex(vertices, matrix, center.add(n0.scale(inner)), red, green, blue, alpha * 0.25F);
            vertex(vertices, matrix, center.add(n0.scale(outer)), red, green, blue, alpha);
            vertex(vertices, matrix, center.add(n1.scale(outer)), red, green, blue, alpha);
            vertex(vertices, matrix, center.add(n1.scale(inner)), red, green, blue, alpha * 0.25F);
        }
    }

    /**
     * Bands run from +Y (v = 0) down to -Y. Alpha at each band edge is scaled by 0.55 + 0.45 *
     * |cos v|, e.g. with 4 latitudes the factors are 1.0 at the pole, about 0.868 at v = pi/4 and
     * 0.55 at the equator, so the sphere looks denser toward the poles. Quads touching a pole
     * collapse to triangles because sin v is 0 there.
     */
    public static void sphere(VertexConsumer vertices, Matrix4f matrix, Vec3 center, double radius, int latitudes, int longitudes, float red, float green, float blue, float alpha) {
        if (alpha <= 0.003F || radius <= 0.0D) {
            return;
        }

        for (int lat = 0; lat < latitudes; lat++) {
            double v0 = Math.PI * lat / latitudes;
            double v1 = Math.PI * (lat + 1) / latitudes;
            float a0 = alpha * (0.55F + 0.45F * (float) Math.abs(Math.cos(v0)));
            float a1 = alpha * (0.55F + 0.45F * (float) Math.abs(Math.cos(v1)));

            for (int lon = 0; lon < longitudes; lon++) {
                double u0 = Math.PI * 2.0D * lon / longitudes;
                double u1 = Math.PI * 2.0D * (lon + 1) / longitudes;

                vertex(vertices, matrix, spherePoint(center, radius, v0, u0), red, green, blue, a0);
                vertex(vertices, matrix, spherePoint(center, radius, v0, u1), red, green, blue, a0);
                vertex(vertices, matrix, spherePoint(center, radius, v1, u1), red, green, blue, a1);
                vertex(vertices, matrix, spherePoint(center, radius, v1, u0), red, green, blue, a1);
            }
        }
    }

    // v is the polar angle measured from +Y, u the azimuth around the Y axis
    public static Vec3 spherePoint(Vec3 center, double radius, double v, double u) {
        double sinV = Math.sin(v) * radius;
        return center.add(Math.cos(u) * sinV, Math.cos(v) * radius, Math.sin(u) * sinV);
    }

    /**
     * Narrows each coordinate to float and leaves the transform to the matrix passed to addVertex.
     */
    public static void vertex(VertexConsumer vertices, Matrix4f matrix, Vec3 pos, float red, float green, float blue, float alpha) {
        vertices.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z).setColor(red, green, blue, alpha);
    }
}
