/*
 * Renders the prism sentinel's GeckoLib model and then adds additive beam geometry on top of it: a
 * converging charge effect while charge is above zero, and a layered beam with moving rings and
 * impact rings while the laser fires. All extra geometry goes into the single LASER render type as
 * quads, built by the cylinder, ring and vertex helpers. World points are made relative to the
 * entity's interpolated position, because the pose stack handed to render is centred on the
 * entity. During an action, the rotation override swaps in the laser yaw. The visibility override
 * keeps the beam drawn after the body leaves the view.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.PrismSentinel;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

// モデル描画の後に、加算合成のレーザー用 QUADS を追加する。
public final class PrismSentinelRenderer extends GeoEntityRenderer<PrismSentinel> {
    /**
     * Position-and-colour quads with additive blending and no face culling, so the tubes show from
     * inside and outside. Colour is written but depth is not, and the test is LEQUAL, so terrain
     * in front still hides the beam while its stacked layers brighten each other instead of
     * occluding.
     */
    static final RenderType LASER = RenderType.create("mechafauna_prism_beam",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, false,
            RenderType.CompositeState.builder().setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.ADDITIVE_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST).createCompositeState(false));

    public PrismSentinelRenderer(EntityRendererProvider.Context context) {
        super(context, new MechModel<>("prism_sentinel"));
    }

    @Override
    protected void applyRotations(PrismSentinel entity, PoseStack poseStack, float ageTicks, float rotYaw,
            float partialTicks, float scale) {
        // While the entity is performing an action, the yaw fed to the base rotation is the laser
        // model yaw rather than the normal body yaw, so the model turns with its aim.
        super.applyRotations(entity, poseStack, ageTicks,
                entity.isPerformingAction() ? entity.getLaserModelYaw(partialTicks) : rotYaw,
                partialTicks, scale);
    }

    @Override
    public boolean shouldRender(PrismSentinel entity, Frustum frustum, double camera_x,
            double camera_y, double camera_z) {
        if (super.shouldRender(entity, frustum, camera_x, camera_y, camera_z)) {
            return true;
        }
        // The body is off screen here, so the beam alone can keep the entity drawn, but only while
        // firing and within the entity's own render distance.
        if (!entity.isLaserFiring()
                || !entity.shouldRender(camera_x, camera_y, camera_z)) {
            return false;
        }

        // No partial tick is available in this check, so the full-tick ray is used, and its
        // endpoint box is padded by 0.5 to cover the beam's width.
        PrismSentinel.LaserRay laser = entity.getLaserRay(1F);
        return frustum.isVisible(new AABB(laser.origin(), laser.end()).inflate(0.5D));
    }

    @Override
    public void render(PrismSentinel entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        // Animation clock in ticks including the fraction, so sine waves and ring motion move
        // smoothly between ticks.
        float time = entity.tickCount + partialTicks;
        float charge = entity.getLaserChargePower(partialTicks);
        // The charge effect does not depend on firing, so it can overlap the beam while charge is
        // still above zero.
        if (charge > 0F) {
            renderEnergyGathering(entity, partialTicks, poseStack, bufferSource, time, charge);
        }
        if (!entity.isLaserFiring()) {
            return;
        }

        PrismSentinel.LaserRay laser = entity.getLaserRay(partialTicks);
        double length = laser.origin().subtract(laser.end()).length();
        // A near-zero beam length is skipped, which keeps the rings and cylinders from collapsing
        // onto the muzzle.
        if (length < 0.01D) {
            return;
        }

        float power = entity.getLaserPower(partialTicks);
        // Oscillates between 0.955 and 1.045 and widens only the two outer layers; the core radius
        // is left steady.
        float pulse = (float) (1D + 0.045D * Math.sin(time * 0.9D));
        Vec3 start = laser.origin().subtract(entity.getPosition(partialTicks));
        Vec3 direction = laser.direction();
        // The side axis comes from crossing the beam with world up, which degenerates for a
        // near-vertical beam (|y| > 0.98), so world X is used there; axisV then completes the
        // cross-section frame.
        Vec3 axisU = Math.abs(direction.y) > 0.98D
                ? new Vec3(1D, 0D, 0D) : direction.cross(new Vec3(0D, 1D, 0D)).normalize();
        Vec3 axisV = axisU.cross(direction).normalize();
        VertexConsumer buffer = bufferSource.getBuffer(LASER);
        Matrix4f matrix = poseStack.last().pose();

        // Three nested tubes from wide and faint to thin and near white. With additive blending
        // the centre sums to the brightest colour, and power scales both radius and alpha, so the
        // beam fades in and out as a whole.
        cylinder(buffer, matrix, start, direction, axisU, axisV, length, 0.240D * pulse * power, 0.400F, 0.150F, 1F, 0.090F * power);
        cylinder(buffer, matrix, start, direction, axisU, axisV, length, 0.120D * pulse * power, 0.080F, 0.780F, 1F, 0.320F * power);
        cylinder(buffer, matrix, start, direction, axisU, axisV, length, 0.043D * power, 0.800F, 1F, 1F, 0.850F * power);
        ring(buffer, matrix, start.add(direction.scale(0.025D)), axisU, axisV, 0.250D * power, 0.035D, time * 0.025D, power);
        for (int ring = 0; ring < 4; ring++) {
            // Four rings spaced 6 blocks apart loop over 24 blocks at 0.28 per tick. At time 10
            // they sit at 2.8, 8.8, 14.8 and 20.8, so a 10-block beam shows only the first two.
            double position = (time * 0.28D + ring * 6D) % 24D;
            if (position < length) {
                ring(buffer, matrix, start.add(direction.scale(position)), axisU, axisV,
                        0.160D * power, 0.016D, time * 0.015D, 0.360F * power);
            }
        }
        if (laser.blockHit()) {
            // The ring sits 0.035 short of the end so it is not buried in the block face, clamped
            // to 0 for very short beams. A 0.06-long stub cylinder starting 0.045 before it adds a
            // bright spot.
            Vec3 impact = start.add(direction.scale(Math.max(0D, length - 0.035D)));
            ring(buffer, matrix, impact, axisU, axisV, (0.200D + 0.040D * Math.sin(time))
                    * power, 0.070D, -time * 0.040D, 0.800F * power);
            cylinder(buffer, matrix, impact.subtract(direction.scale(0.045D)), direction,
                    axisU, axisV, 0.060D, 0.110D * power, 0.700F, 1F, 1F, 0.800F * power);
        }
        for (Vec3 hit : laser.hitPoints()) {
            // Each hit point is shifted into entity-relative space and ringed in the beam's
            // cross-section plane, not the surface normal.
            Vec3 position = hit.subtract(entity.getPosition(partialTicks));
            ring(buffer, matrix, position, axisU, axisV, 0.160D * power, 0.045D,
                    -time * 0.040D, 0.700F * power);
        }
    }

    /**
     * Builds the same cross-section frame as the beam, from the laser pitch and yaw at the muzzle.
     * shimmer swings between 0.64 and 1.0 to flicker every element.
     */
    private static void renderEnergyGathering(PrismSentinel entity, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, float time, float charge) {
        Vec3 origin = entity.getLaserMuzzle(partialTicks)
                .subtract(entity.getPosition(partialTicks));
        Vec3 axis = Vec3.directionFromRotation(
                entity.getLaserPitch(partialTicks), entity.getLaserYaw(partialTicks));
        Vec3 axisU = Math.abs(axis.y) > 0.98D
                ? new Vec3(1D, 0D, 0D) : axis.cross(new Vec3(0D, 1D, 0D)).normalize();
        Vec3 axisV = axisU.cross(axis).normalize();
        VertexConsumer buffer = bufferSource.getBuffer(LASER);
        Matrix4f matrix = poseStack.last().pose();
        float shimmer = (float) (0.82D + 0.18D * Math.sin(time * 0.55D));

        // 銃口の手前に二重のリングを描き、充填が進むほど縮める。
        ring(buffer, matrix, origin.subtract(axis.scale(0.080D)), axisU, axisV,
                0.120D + 0.340D * (1D - charge), 0.025D, time * 0.040D,
                0.480F * charge * shimmer);
        // The farther ring shrinks from 0.35 at zero charge to 0.10 at full charge and spins the
        // other way.
        ring(buffer, matrix, origin.subtract(axis.scale(0.280D)), axisU, axisV,
                0.100D + 0.250D * (1D - charge), 0.018D, -time * 0.035D,
                0.280F * charge * shimmer);

        // Eight arms set π/4 apart each follow convergingPoint from progress 0 to 1 in eight
        // segments, so the starting point is reused as previous and each loop only computes the
        // next one.
        for (int arm = 0; arm < 8; arm++) {
            double offset = arm * Math.PI / 4D;
            Vec3 previous = convergingPoint(origin, axis, axisU, axisV, 0D, offset, time);
            for (int segment = 0; segment < 8; segment++) {
                double along = segment / 8D;
                double nextAlong = (segment + 1) / 8D;
                double angle = offset + along * 2.40D + time * 0.018D;
                double nextAngle = offset + nextAlong * 2.40D + time * 0.018D;
                Vec3 current = convergingPoint(origin, axis, axisU, axisV,
                        nextAlong, arm * Math.PI / 4D, time);
                // The tangent (-sin, cos) is perpendicular to the radius in the U-V plane, so
                // widening along it makes a flat ribbon following the spiral. Width tapers from
                // 0.020 at the outer end to 0.002 at the muzzle.
                Vec3 startTangent = axisU.scale(-Math.sin(angle))
                        .add(axisV.scale(Math.cos(angle))).normalize();
                Vec3 endTangent = axisU.scale(-Math.sin(nextAngle))
                        .add(axisV.scale(Math.cos(nextAngle))).normalize();
                double startWidth = 0.018D * (1D - along) + 0.002D;
                double endWidth = 0.018D * (1D - nextAlong) + 0.002D;

                // A bright spot slides along each arm, cycling at 0.055 per tick and staggered
                // 0.17 per arm, and its glow falls to zero at distance 1/7. At time 10, arm 0 has
                // the spot at 0.55, so segment 4 (middle 0.5625) gets glow 0.9125.
                float travelingEnergy = (time * 0.055F + arm * 0.170F) % 1F;
                float middle = (float) ((along + nextAlong) * 0.5D);
                float travelingGlow = Math.max(0F,
                        1F - Math.abs(middle - travelingEnergy) * 7F);
                float alpha = charge * (0.160F + 0.480F * travelingGlow) * shimmer;
                float red = 0.180F + 0.400F * middle;

                // 内側へ進むほど冷たく淡い色から白へ近づけ、集光コアへ流れる感覚を作る。
                vertex(buffer, matrix, previous.subtract(startTangent.scale(startWidth)),
                        red, 0.720F, 1F, alpha);
                vertex(buffer, matrix, previous.add(startTangent.scale(startWidth)),
                        red, 0.720F, 1F, alpha);
                vertex(buffer, matrix, current.add(endTangent.scale(endWidth)),
                        0.720F, 0.960F, 1F, alpha);
                vertex(buffer, matrix, current.subtract(endTangent.scale(endWidth)),
                        0.720F, 0.960F, 1F, alpha);
                previous = current;
            }
        }
        // Small core tube just behind the muzzle that thickens from 0.045 to 0.080 as charge
        // reaches 1.
        double coreRadius = 0.045D + 0.035D * charge;
        cylinder(buffer, matrix, origin.subtract(axis.scale(0.025D)), axis, axisU, axisV,
                0.080D, coreRadius, 0.450F, 0.920F, 1F, 0.620F * charge * shimmer);
    }

    /**
     * At progress 0 a point lies 0.28 behind the origin at radius 0.535; at progress 1 it lies on
     * the origin at radius 0.015. Along the way it turns 2.40 radians, plus a slow time-based spin
     * shared by all arms.
     */
    private static Vec3 convergingPoint(Vec3 origin, Vec3 axis, Vec3 axisU, Vec3 axisV,
            double progress, double armOffset, float time) {
        double angle = armOffset + progress * 2.40D + time * 0.018D;
        double radius = 0.520D * (1D - progress) + 0.015D;
        // 回転しながら半径を縮め、銃口へ収束させる。
        return origin.subtract(axis.scale(0.280D * (1D - progress)))
                .add(axisU.scale(Math.cos(angle) * radius))
                .add(axisV.scale(Math.sin(angle) * radius));
    }

    /**
     * Open eight-sided tube without end caps: each side is one quad from start to start + axis ×
     * length. The section is round only when axisU and axisV are unit length and perpendicular to
     * the axis.
     */
    static void cylinder(VertexConsumer buffer, Matrix4f matrix, Vec3 start, Vec3 axis,
            Vec3 axisU, Vec3 axisV, double length, double radius, float red, float green,
            float blue, float alpha) {
        Vec3 end = start.add(axis.scale(length));
        for (int segment = 0; segment < 8; segment++) {
            double first = segment * Math.PI / 4D;
            double second = (segment + 1) * Math.PI / 4D;
            Vec3 firstOffset = axisU.scale(Math.cos(first) * radius)
                    .add(axisV.scale(Math.sin(first) * radius));
            Vec3 secondOffset = axisU.scale(Math.cos(second) * radius)
                    .add(axisV.scale(Math.sin(second) * radius));
            vertex(buffer, matrix, start.add(firstOffset), red, green, blue, alpha);
            vertex(buffer, matrix, start.add(secondOffset), red, green, blue, alpha);
            vertex(buffer, matrix, end.add(secondOffset), red, green, blue, alpha);
            vertex(buffer, matrix, end.add(firstOffset), red, green, blue, alpha);
        }
    }

    /**
     * Flat annulus of 16 quads in the U-V plane with a fixed cyan colour, turned by angle. The
     * inner radius is clamped at 0, so a ring thinner than its thickness becomes a solid disc
     * instead of folding through its centre.
     */
    static void ring(VertexConsumer buffer, Matrix4f matrix, Vec3 center, Vec3 axisU,
            Vec3 axisV, double radius, double thickness, double angle, float alpha) {
        float red = 0.250F;
        float green = 0.850F;
        float blue = 1F;
        double inner = Math.max(0D, radius - thickness);
        for (int segment = 0; segment < 16; segment++) {
            double first = angle + segment * Math.PI / 8D;
            double second = angle + (segment + 1) * Math.PI / 8D;
            Vec3 a = axisU.scale(Math.cos(first)).add(axisV.scale(Math.sin(first)));
            Vec3 b = axisU.scale(Math.cos(second)).add(axisV.scale(Math.sin(second)));
            vertex(buffer, matrix, center.add(a.scale(inner)), red, green, blue, alpha);
            vertex(buffer, matrix, center.add(a.scale(radius)), red, green, blue, alpha);
            vertex(buffer, matrix, center.add(b.scale(radius)), red, green, blue, alpha);
            vertex(buffer, matrix, center.add(b.scale(inner)), red, green, blue, alpha);
        }
    }

    /**
     * Transforms the point by the current pose matrix, narrows it to float, and expects colour
     * channels from 0 to 1.
     */
    static void vertex(VertexConsumer buffer, Matrix4f matrix, Vec3 position,
            float red, float green, float blue, float alpha) {
        buffer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, alpha);
    }
}
