// Stand-in for Minecraft's Frustum: plain, written from the mod's callers.
package net.minecraft.client.renderer.culling;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * What the camera sees: a perspective view from the camera position along its yaw and pitch
 * (degrees, as entities turn: yaw 0 looks toward +z), 70 degrees high, 16:9, out to the far
 * distance.
 */
public class Frustum {
    private final double camX;
    private final double camY;
    private final double camZ;
    private final FrustumIntersection intersection;

    public Frustum(Vec3 camera, float yaw, float pitch, float farDistance) {
        this.camX = camera.x;
        this.camY = camera.y;
        this.camZ = camera.z;
        float yawRad = (float) Math.toRadians(yaw);
        float pitchRad = (float) Math.toRadians(pitch);
        float lookX = (float) (-Math.sin(yawRad) * Math.cos(pitchRad));
        float lookY = (float) -Math.sin(pitchRad);
        float lookZ = (float) (Math.cos(yawRad) * Math.cos(pitchRad));
        // Looking straight up or down needs another up vector.
        float upX = Math.abs(lookY) > 0.999F ? (float) -Math.sin(yawRad) : 0.0F;
        float upY = Math.abs(lookY) > 0.999F ? 0.0F : 1.0F;
        float upZ = Math.abs(lookY) > 0.999F ? (float) Math.cos(yawRad) : 0.0F;
        // Field of view and aspect are fixed here; Minecraft builds its frustum from the game's
        // own view and projection matrices.
        Matrix4f viewProjection = new Matrix4f()
                .perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, farDistance)
                .lookAt(0, 0, 0, lookX, lookY, lookZ, upX, upY, upZ);
        this.intersection = new FrustumIntersection(viewProjection);
    }

    public boolean isVisible(AABB box) {
        return intersection.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
