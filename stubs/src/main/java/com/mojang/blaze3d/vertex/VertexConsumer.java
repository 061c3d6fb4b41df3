// Stand-in for Mojang's VertexConsumer: plain, written from the mod's callers.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices: a position through a pose matrix, then its colour. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        org.joml.Vector3f position = pose.transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(position.x, position.y, position.z);
    }
}
