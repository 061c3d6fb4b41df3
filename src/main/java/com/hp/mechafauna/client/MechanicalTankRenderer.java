/*
 * Draws the tank's GeckoLib model, then, while the tank is alive, adds skill effects to one glow
 * buffer in the entity's render space: a rail cannon charge and beam, a shield dome, and a shield
 * burst. render picks each layer from entity state (the active action, the shield flag and the
 * burst tick). Every layer shares one clock of tickCount plus partial tick, so the animation stays
 * smooth between ticks. World-space points are turned into offsets from the interpolated entity
 * position, because the pose matrix is already centred on the entity.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.MechanicalTank;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Mechanical Tank — mech model with transient skill VFX layers. */
public final class MechanicalTankRenderer extends GeoEntityRenderer<MechanicalTank> {

    /**
     * Height above the entity's feet, in blocks, of the centre that both the shield dome and the
     * burst sphere use.
     */
    private static final double SHIELD_CENTER_HEIGHT = 1.0;

    public MechanicalTankRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MechModel<>("mechanical_tank"));
        withScale(MechanicalTank.MODEL_SCALE);
    }

    @Override
    public boolean shouldRender(MechanicalTank entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // The rail beam can reach far from the tank; keep rendering while any part is visible.
        if (MechanicalTank.RAILGUN.equals(entity.getActiveAction())) {
            // Box from the beam's end point to the tank, grown by 3 blocks on every side, so
            // effects near the beam line keep rendering when only the beam is on screen.
            AABB wide = new AABB(entity.getRailEnd(), entity.position()).inflate(3.0);
            return frustum.isVisible(wide) || super.shouldRender(entity, frustum, camX, camY, camZ);
        }
        return super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void render(MechanicalTank entity, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buf, int packedLight) {
        // The model is drawn first and the effect layers go on top; all effects are skipped once
        // the tank is dead or dying.
        super.render(entity, yaw, pt, pose, buf, packedLight);
        if (entity.isDeadOrDying()) return;
        VertexConsumer vc = buf.getBuffer(FlyingSaucerRenderer.GLOW);
        Matrix4f mat = pose.last().pose();
        // Interpolated position at the partial tick; subtracting it from world points gives
        // offsets in the pose matrix's frame.
        Vec3 origin = entity.getPosition(pt);
        // Shared animation clock in ticks; e.g. tickCount 100 at partial tick 0.25 gives 100.25.
        float time = entity.tickCount + pt;
        if (MechanicalTank.RAILGUN.equals(entity.getActiveAction())) {
            renderRailgun(vc, mat, entity, origin, pt, entity.getSkillTick() + pt, time);
        }

        if (entity.isShielded()) {
            renderShield(vc, mat, entity, time);
        }

        // Ticks since the recorded burst tick; a negative age or one of SHIELD_BURST_TICKS or more
        // draws nothing.
        float burstAge = time - entity.getShieldBurstTick();
        if (burstAge >= 0 && burstAge < MechanicalTank.SHIELD_BURST_TICKS) {
            renderShieldBurst(vc, mat, burstAge);
        }
    }

    /**
     * railAge counts ticks since the skill began. Before RAIL_FIRE_TICK this draws the aim line
     * and the charging muzzle and returns; after that it draws the fired beam, fading over
     * RAIL_BEAM_TICKS.
     */
    private void renderRailgun(VertexConsumer vc, Matrix4f mat, MechanicalTank entity,
                               Vec3 origin, float pt, float railAge, float time) {
        if (railAge < MechanicalTank.RAIL_FIRE_TICK) {
            Vec3 muzzleWorld = entity.getCannonMuzzle(pt);
            // With no muzzle position, nothing is drawn this frame during the charge phase.
            if (muzzleWorld == null) return;
            Vec3 muzzle = muzzleWorld.subtract(origin);
            Vec3 endWorld = entity.getRailEnd();
            Vec3 end = endWorld.subtract(origin);
            Vec3 dir = end.subtract(muzzle).normalize();
            // Charge rises linearly from 0 to 1 across the charge phase; halfway to RAIL_FIRE_TICK
            // gives 0.5.
            float charge = Mth.clamp(railAge / MechanicalTank.RAIL_FIRE_TICK, 0f, 1f);
            boolean lockON = railAge >= MechanicalTank.RAIL_LOCK_TICK;
            // After lock-on the wobble is a hard blink between 1 and 0.35 as the sine changes
            // sign; before it, the wobble is a smooth pulse between 0.2 and 1.0.
            float wobble = lockON
                    ? (Mth.sin(time * 2.2f) > 0 ? 1f : 0.35f)
                    : 0.6f + 0.4f * Mth.sin(time * 0.7f);
            // The aim line runs the full RAIL_RANGE along dir from the muzzle, not only to the
            // rail end.
            Vec3 beamEnd = muzzle.add(dir.scale(MechanicalTank.RAIL_RANGE));
            double aimR = lockON ? 0.05 : 0.025;
            VfxShapes.tube(vc, mat, muzzle, beamEnd, aimR, aimR, 6,
                    1f, lockON ? 0.35f : 0.1f, lockON ? 0.4f : 0.12f,
                    0.7f * wobble, 0.15f * wobble);
            if (lockON) {
                // Lock-on marker at the rail end: a pulsing sphere and a ring facing along dir.
                VfxShapes.sphere(vc, mat, end, 0.25 + wobble * 0.1, 6, 10,
                        1f, 0.3f, 0.3f, 0.7f * wobble);
                VfxShapes.axisRing(vc, mat, end, dir, 0.9 - wobble * 0.3, 0.06, 24, time * 0.2,
                        1f, 0.3f, 0.3f, 0.8f);
            }

            // Charging core + drifting energy rings sucked in to the muzzle.
            double coreR = 0.12 + charge * charge * 0.45;
            // Core radius grows with charge squared, from 0.12 to 0.57; the outer sphere at 1.8
            // times that radius is a faint halo.
            VfxShapes.sphere(vc, mat, muzzle, coreR * 1.8, 8, 14, 0.3f, 0.8f, 1f, 0.35f * charge);
            VfxShapes.sphere(vc, mat, muzzle, coreR, 6, 12, 0.85f, 1f, 1f, 0.9f * charge);
            for (int i = 0; i < 4; i++) {
                // Four rings sit a quarter cycle apart. As phase goes 0 to 1, each ring moves from
                // 2.2 blocks behind the muzzle (against dir) up to the muzzle, shrinks to radius
                // 0.25 and brightens.
                float phase = (time * 0.09f + i / 4f) % 1f;
                Vec3 ringPos = muzzle.subtract(dir.scale(2.2 * (1 - phase)));
                double ringR = 0.25 + (1 - phase) * 0.9 * charge;
                VfxShapes.axisRing(vc, mat, ringPos, dir, ringR, 0.07, 20, time * 0.15,
                        0.35f, 0.9f, 1f, 0.75f * charge * phase);
            }
            return;
        }
        // Fired phase: fireAge counts ticks from the shot.
        float fireAge = railAge - MechanicalTank.RAIL_FIRE_TICK;
        float fadeOut = Mth.clamp(fireAge / MechanicalTank.RAIL_BEAM_TICKS, 0f, 1f);
        float flash = Mth.clamp(fireAge / 2f, 0f, 1f);
        // Alpha ramps in over two ticks through flash, then falls with the square of fadeOut; e.g.
        // fireAge 1 gives flash 0.5, and halfway through RAIL_BEAM_TICKS (with flash at 1) gives
        // alpha 0.25.
        float alpha = flash * (1f - fadeOut) * (1f - fadeOut);
        // Below this small threshold the beam counts as faded and nothing is drawn.
        if (alpha <= 0.003f) return;

        Vec3 start = entity.getRailStart().subtract(origin);
        Vec3 end = entity.getRailEnd().subtract(origin);
        Vec3 axis = end.subtract(start);
        double len = axis.length();
        // Beams shorter than 0.1 blocks are skipped, which also keeps the division by len away
        // from zero.
        if (len < 0.1) return;
        Vec3 dir = axis.scale(1.0 / len);

        // Layered beam body: wide hot aura, near-white core.
        VfxShapes.tube(vc, mat, start, end, 0.22 * alpha + 0.03, 0.18 * alpha + 0.03, 12,
                1f, 1f, 1f, 0.95f * alpha, 0.85f * alpha);
        VfxShapes.tube(vc, mat, start, end, 0.55 * alpha, 0.45 * alpha, 12,
                0.35f, 0.9f, 1f, 0.5f * alpha, 0.4f * alpha);
        // Outermost haze: its radius depends on flash and only halves as fadeOut reaches 1, while
        // its alpha still fades.
        VfxShapes.tube(vc, mat, start, end, 1.0 * flash * (1 - fadeOut * 0.5f),
                0.8 * flash, 12, 0.2f, 0.55f, 1f, 0.2f * alpha, 0.12f * alpha);

        // Energy rings travelling down the beam toward the impact.
        int rings = Math.max(4, (int) (len / 1.6));
        // At least four rings, otherwise one per 1.6 blocks; a 16-block beam gets 10.
        for (int i = 0; i < rings; i++) {
            // Fraction 0–1 along the beam, spaced evenly, sliding toward the end as fireAge grows
            // and wrapping back to the start.
            double z = ((i + 0.5) / rings + fireAge * 0.06) % 1.0;
            Vec3 c = start.add(dir.scale(z * len));
            // sin(z·π) fades rings to zero at both ends of the beam and peaks at the middle.
            float fade = alpha * 0.7f * (float) Math.sin(z * Math.PI);
            VfxShapes.axisRing(vc, mat, c, dir, 0.5 + 0.6 * fadeOut, 0.08, 18,
                    i * 0.7 + fireAge * 0.3, 0.5f, 0.95f, 1f, fade);
        }

        // Muzzle shockwave: rings expanding outward from the launch point.
        Vec3 launch = start.add(dir.scale(0.4 + fadeOut * 1.6));
        // As fadeOut goes 0 to 1, this ring moves from 0.4 to 2.0 blocks out, widens from 0.6 to
        // 3.0 and thins; the next ring does the same from 0.2 to 1.0 blocks out.
        VfxShapes.axisRing(vc, mat, launch, dir, 0.6 + 2.4 * fadeOut,
                0.3 * (1 - fadeOut) + 0.05, 28, 0.0, 0.7f, 1f, 1f, 0.8f * (1 - fadeOut));
        VfxShapes.axisRing(vc, mat, start.add(dir.scale(0.2 + fadeOut * 0.8)), dir,
                0.4 + 1.4 * fadeOut, 0.2 * (1 - fadeOut) + 0.04, 24, 0.0,
                1f, 1f, 1f, 0.6f * (1 - fadeOut));

        // Impact: energy bloom + expanding shock ring.
        VfxShapes.sphere(vc, mat, end, 0.4 + 1.6 * fadeOut, 8, 16,
                0.6f, 0.95f, 1f, 0.6f * (1 - fadeOut));
        // Impact bloom grows from 0.4 to 2.0 and the shock ring from 0.6 to 3.4 as both fade out.
        VfxShapes.axisRing(vc, mat, end, dir, 0.6 + 2.8 * fadeOut, 0.25, 32, 0.0,
                0.4f, 0.9f, 1f, 0.7f * (1 - fadeOut));
    }

    /**
     * appear is (getShieldMaxTicks − getShieldTicks) over SHIELD_INTRO_TICKS, clamped to 0–1.
     */
    private void renderShield(VertexConsumer vc, Matrix4f mat, MechanicalTank entity, float time) {
        // Ease-out scale in / out for shield appear & fade.
        float appear = Mth.clamp((entity.getShieldMaxTicks() - entity.getShieldTicks()) / (float) MechanicalTank.SHIELD_INTRO_TICKS, 0f, 1f);
        // Cubic ease-out: appear 0.5 gives 1 − 0.125 = 0.875.
        float scalePhase = 1f - (1f - appear) * (1f - appear) * (1f - appear);
        // When getShieldTicks is below 30, the dome blinks, dropping to a quarter alpha while the
        // sine is at or below −0.2.
        float life = entity.getShieldTicks() < 30
                ? (Mth.sin(time * 1.6f) > -0.2f ? 1f : 0.25f) : 1f;
        // Hit flash is 1 at the shield hit tick and falls linearly to 0 eight ticks later.
        float hit = Mth.clamp(1f - (time - entity.getShieldHitTick()) / 8f, 0f, 1f);

        // Radius grows from 40% to the full SHIELD_RADIUS with scalePhase and swells 4% at a full
        // hit.
        double R = MechanicalTank.SHIELD_RADIUS * (0.4 + 0.6 * scalePhase) * (1 + hit * 0.04);
        Vec3 c = new Vec3(0, SHIELD_CENTER_HEIGHT, 0);
        float a = scalePhase * life;
        // Hits shift the colour from cyan toward white.
        float cr = 0.3f + 0.7f * hit, cg = 0.85f + 0.15f * hit, cb = 1f;

        // Faint bubble interior.
        VfxShapes.sphere(vc, mat, c, R, 12, 24, cr, cg, cb, (0.12f + hit * 0.25f) * a);

        // Energy mesh: staggered latitude bands, each cell drawn as two ribbon edges.
        double spin = time * 0.012;
        // Latitudes 1 to 5 of 6 split the polar angle, so the poles get no band; each band has 12
        // cells, with odd bands offset by half a cell.
        int lats = 6;
        for (int lat = 1; lat < lats; lat++) {
            double t0 = Math.PI * lat / lats;
            int lons = 12;
            for (int lon = 0; lon < lons; lon++) {
                double stagger = (lat % 2) * Math.PI / lons;
                double p0 = stagger + Math.PI * 2 * lon / lons + spin;
                // Each edge spans 62% of a cell's longitude, which leaves gaps between cells.
                double p1 = p0 + Math.PI * 2 / lons * 0.62;
                // Radius 0.2% above R puts the mesh just outside the bubble sphere.
                Vec3 a0 = VfxShapes.spherePoint(c, R * 1.002, t0, p0);
                Vec3 a1 = VfxShapes.spherePoint(c, R * 1.002, t0, p1);
                // a2 lies half a band further in polar angle, between the edge's ends in longitude
                // plus half a cell, so each pair of ribbons forms a chevron.
                Vec3 a2 = VfxShapes.spherePoint(c, R * 1.002, t0 + Math.PI / lats * 0.5, (p0 + p1) * 0.5 + Math.PI / lons * 0.5);
                float glow = 0.5f + 0.5f * Mth.sin((float) (time * 0.15 + lat * 1.3 + lon * 0.9));
                float ea = a * (0.35f + 0.4f * glow + 0.3f * hit);
                VfxShapes.ribbon(vc, mat, a0, a1, 0.025, cr, cg, cb, ea);
                VfxShapes.ribbon(vc, mat, a1, a2, 0.025, cr, cg, cb, ea * 0.8f);
            }
        }

        // Equator band + ground footprint + dashed outer ring.
        VfxShapes.axisRing(vc, mat, c, new Vec3(0, 1, 0), R, 0.1, 48, spin * 3,
                0.5f, 0.95f, 1f, 0.7f * a);
        VfxShapes.flatRing(vc, mat, new Vec3(0, 0.06, 0), R * 0.95, 0.2, 48, 0, 0.3f, 0.85f, 1f, 0.6f * a);
        VfxShapes.dashedRing(vc, mat, new Vec3(0, 0.07, 0), R * 1.15, 0.1, 20,
                -time * 0.03, 0.4f, 0.9f, 1f, 0.5f * a);

        // Ripple sweeping the dome bottom-to-top during the first moments.
        if (appear < 1f) {
            // Ripple height runs from −R to +R as appear goes 0 to 1, and its radius is the dome's
            // circle at that height; appear 0.5 puts it at the centre with radius R.
            double sweepY = R * (appear * 2 - 1);
            double ringR = R * Math.sqrt(Math.max(0, 1 - (appear * 2 - 1) * (appear * 2 - 1)));
            VfxShapes.axisRing(vc, mat, c.add(0, sweepY, 0), new Vec3(0, 1, 0),
                    ringR, 0.15, 40, 0, 0.9f, 1f, 1f, 0.9f * (1 - appear));
        }
    }

    /**
     * p runs 0 to 1 over the burst and fade is (1−p)². The radius grows as √p, so the burst
     * expands fast, then slows, ending at SHIELD_RADIUS + 2.8.
     */
    private void renderShieldBurst(VertexConsumer vc, Matrix4f mat, float burstAge) {
        float p = burstAge / MechanicalTank.SHIELD_BURST_TICKS;
        float fade = (1 - p) * (1 - p);
        double R = MechanicalTank.SHIELD_RADIUS + 2.8 * Math.sqrt(p);
        Vec3 c = new Vec3(0, SHIELD_CENTER_HEIGHT, 0);
        VfxShapes.sphere(vc, mat, c, R, 10, 20, 0.5f, 0.95f, 1f, 0.25f * fade);
        VfxShapes.flatRing(vc, mat, new Vec3(0, 0.08, 0), R * 1.05, 0.6 * (1 - p) + 0.1, 48, 0,
                0.4f, 0.9f, 1f, 0.85f * fade);
        VfxShapes.wall(vc, mat, new Vec3(0, 0.08, 0), R * 1.05, 1.4 * (1 - p) + 0.2, 48,
                0.4f, 0.9f, 1f, 0.5f * fade);
        // Radial shards bursting outward.
        for (int i = 0; i < 18; i++) {
            // Fractional steps of 0.618 and azimuth steps of 2.399 rad scatter the 18 shards
            // irregularly; the polar angle stays between 0.15π and 0.65π.
            double polar = Math.PI * (0.15 + 0.5 * ((i * 0.618) % 1.0));
            double azim = i * 2.399;
            Vec3 a = VfxShapes.spherePoint(c, R * 0.92, polar, azim);
            Vec3 b = VfxShapes.spherePoint(c, R * 1.12, polar, azim + 0.05);
            // Each shard runs outward from 92% to 112% of R, with a slight azimuth twist.
            VfxShapes.ribbon(vc, mat, a, b, 0.06, 0.8f, 1f, 1f, 0.9f * fade);
        }
    }
}
