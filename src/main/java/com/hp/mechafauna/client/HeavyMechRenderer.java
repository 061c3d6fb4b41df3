/*
 * Draws the heavy mech's GeckoLib model, then adds glow effects for its skills into a single glow
 * buffer. After the model, render reads the entity's active action and skill tick. Rocket charge
 * draws a ground aim strip with marching arrows and warming thrusters before the dash, then full
 * thrust, an exhaust cone and trailing rings. Overload draws a converging charge-up and then a
 * short expanding blast dome. A separate aura is drawn whenever the mech is overloaded, whatever
 * the action, and every shape comes from VfxShapes primitives plus the thruster, strip and
 * lightning helpers here.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.HeavyMech;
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

/**
 * 중전차 렌더러. GeckoLib 본체 위에 rocket_charge·overload 스킬 VFX와
 * 오버로드 지속 중 오라를 글로 오버레이로 덧그린다.
 */
public final class HeavyMechRenderer extends GeoEntityRenderer<HeavyMech> {

    private static final Vec3 UP = new Vec3(0, 1, 0);

    /** 가슴 코어 대략 높이(본체 기준) — 오버로드 오버레이 기준점. */
    private static final double CORE_HEIGHT = 2.2;

    public HeavyMechRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MechModel<>("heavy_mech"));
    }

    @Override
    public boolean shouldRender(HeavyMech entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // 돌진 조준선·오버로드 파동은 본체 bbox 밖까지 그려지므로 해당 스킬 중에는 확장 bbox로 컬링.
        String action = entity.getActiveAction();
        if (HeavyMech.ROCKET_CHARGE.equals(action) || HeavyMech.OVERLOAD.equals(action)) {
            // Grows the box by 11 on x and z and by 3 on y on each side.
            AABB wide = entity.getBoundingBox().inflate(11.0, 3.0, 11.0);
            return frustum.isVisible(wide);
        }
        return super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void render(HeavyMech animatable, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Effects are drawn after the model with the same pose, so their coordinates are offsets
        // from the entity; world points such as the charge origin are made local by subtracting
        // the interpolated position.
        super.render(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // No skill or aura effects once the mech is dead or dying.
        if (animatable.isDeadOrDying()) {
            return;
        }
        VertexConsumer buf = bufferSource.getBuffer(FlyingSaucerRenderer.GLOW);
        Matrix4f pose = poseStack.last().pose();
        Vec3 eye = animatable.getPosition(partialTick);
        // age drives looping animation (pulses, marching, spinning), while t measures progress
        // through the current skill; adding partialTick to both keeps motion smooth between ticks.
        float age = animatable.tickCount + partialTick;
        String action = animatable.getActiveAction();
        float t = animatable.getSkillTick() + partialTick;

        if (HeavyMech.ROCKET_CHARGE.equals(action)) {
            renderCharge(buf, pose, animatable, eye, partialTick, t, age);
        } else if (HeavyMech.OVERLOAD.equals(action)) {
            renderOverload(buf, pose, t, age);
        }

        // The aura ignores the active action, so it can overlap either skill's effects.
        if (animatable.isOverloaded()) {
            renderOverloadAura(buf, pose, animatable, age);
        }
    }

    // ---- 로켓 돌진(rocket_charge): 지면 직선 조준선 + 비행 추진 인디케이터 ----

    private void renderCharge(VertexConsumer buf, Matrix4f pose, HeavyMech mech, Vec3 eye,
                              float partialTick, float t, float age) {
        // 저장된 돌진 yaw에서 지면 전방·측면 축 계산
        Vec3 fwd = Vec3.directionFromRotation(0.0F, mech.getChargeYaw()).multiply(1.0, 0.0, 1.0).normalize();
        // Horizontal unit vector at 90 degrees to fwd, used for strip width and thruster spacing.
        Vec3 right = new Vec3(-fwd.z, 0.0, fwd.x);

        // Before CHARGE_DASH_START the aim phase runs; from there up to tick 28 the dash phase;
        // past 28 nothing is drawn for the charge.
        if (t < HeavyMech.CHARGE_DASH_START) {
            // 발사 전: 지면 조준선 + 분사구 예열
            Vec3 start = mech.getChargeOrigin().subtract(eye).add(0, 0.07, 0);
            double beamLen = 14.100000000000001;
            float reveal = Mth.clamp(t / 6f, 0f, 1f);
            float pulse = t >= HeavyMech.CHARGE_LOCK_TICK ? 1f : 0f; // 조준 고정 후 깜빡임 가속
            // After the lock tick breathe oscillates three times faster (rate 1.8 instead of 0.6)
            // and the edge ribbons' green rises to 0.7.
            float breathe = 0.7f + 0.3f * Mth.sin(age * (0.6f + pulse * 1.2f));
            float futureFill = Mth.clamp(t / HeavyMech.CHARGE_DASH_START, 0f, 1f);
            // 전체 경로 바탕 띠
            groundStrip(buf, pose, start, fwd, right, beamLen, 1.15, 1f, 0.25f, 0.1f, 0.22f * reveal);
            // 선딜 진행도만큼 채워지는 띠
            groundStrip(buf, pose, start.add(0, 0.005, 0), fwd, right, beamLen * futureFill, 1.15,
                    1f, 0.45f, 0.15f, 0.35f * reveal);
            // side takes only -1 and 1, giving one edge ribbon on each long border of the 1.15
            // half-width strip.
            for (int side = -1; side <= 1; side += 2) {
                Vec3 off = right.scale(side * 1.15);
                VfxShapes.ribbon(buf, pose, start.add(off), start.add(off).add(fwd.scale(beamLen)),
                        0.04, 1f, 0.3f + 0.4f * pulse, 0.1f, 0.85f * reveal * breathe);
            }
            // 전방으로 행진하는 화살 마커
            for (int m = 0; m < 6; m++) {
                // Six markers start one sixth of the strip apart and advance 0.35 per tick,
                // wrapping at the end; at age 0, marker 3 sits at 7.05.
                double off2 = (age * 0.35 + m * beamLen / 6.0) % beamLen;
                Vec3 tip = start.add(fwd.scale(off2 + 0.6));
                Vec3 wingA = start.add(fwd.scale(off2)).add(right.scale(0.7));
                Vec3 wingB = start.add(fwd.scale(off2)).subtract(right.scale(0.7));
                // The sine of the fraction along the strip fades markers to zero at both ends;
                // 7.05 of 14.1 gives sin(π/2) = 1, the full 0.8 × reveal.
                float aMark = 0.8f * reveal * Mth.sin((float) (off2 / beamLen * Math.PI));
                VfxShapes.ribbon(buf, pose, wingA, tip, 0.06, 1f, 0.6f, 0.2f, aMark);
                VfxShapes.ribbon(buf, pose, wingB, tip, 0.06, 1f, 0.6f, 0.2f, aMark);
            }
            // 분사구 예열 — 시간에 따라 출력 상승
            float heat = Mth.clamp((t - 4f) / 10f, 0f, 1f);
            thrusters(buf, pose, fwd, right, 0.6 + 0.6 * heat, heat * 0.6f, age);
            return;
        }
        if (t <= 28f) {
            // 돌진 중: 최대 추진 + 전방 원뿔 + 후방으로 흐르는 링
            thrusters(buf, pose, fwd, right, 3.2, 1f, age);
            Vec3 exhaust = fwd.scale(1.4).add(0, 1.6, 0);
            VfxShapes.tube(buf, pose, exhaust, exhaust.subtract(fwd.scale(2.6)), 0.3, 1.9, 16,
                    1f, 0.85f, 0.6f, 0.45f, 0f);
            for (int r = 0; r < 3; r++) {
                // Three rings, a third of a cycle apart, each move from 1.2 ahead to 2.8 behind
                // every 2.5 ticks, growing from radius 1.6 to 2.5 as their alpha falls to zero.
                double along = (age * 0.4 + r / 3.0) % 1.0;
                Vec3 rc = fwd.scale(1.2 - along * 4.0).add(0, 1.6, 0);
                VfxShapes.axisRing(buf, pose, rc, fwd, 1.6 + along * 0.9, 0.12, 24, 0,
                        1f, 0.8f, 0.5f, 0.55f * (float) (1.0 - along));
            }
        }
    }

    /** 양쪽 분사구 플룸(2-pass) + 노즐 링. */
    private void thrusters(VertexConsumer buf, Matrix4f pose, Vec3 fwd, Vec3 right,
                           double len, float intensity, float age) {
        // Near-zero intensity skips all geometry, covering the cold start of the warm-up.
        if (intensity <= 0.01f) {
            return;
        }
        float flick = 0.85f + 0.15f * Mth.sin(age * 2.3f);
        for (int side = -1; side <= 1; side += 2) {
            // Nozzles sit 0.9 behind centre, 0.7 to each side and 2.5 up; each plume runs backward
            // by len times the flicker and drops a quarter of len.
            Vec3 nozzle = fwd.scale(-0.9).add(right.scale(side * 0.7)).add(0, 2.5, 0);
            Vec3 tip = nozzle.subtract(fwd.scale(len * flick)).add(0, -0.25 * len, 0);
            // A narrow near-white pass, then a wider orange pass at lower alpha, then a ring
            // around the nozzle facing along fwd.
            VfxShapes.tube(buf, pose, nozzle, tip, 0.22, 0.05, 10, 1f, 0.95f, 0.8f, 0.9f * intensity, 0f);
            VfxShapes.tube(buf, pose, nozzle, tip, 0.42, 0.12, 10, 1f, 0.45f, 0.1f, 0.55f * intensity, 0f);
            VfxShapes.axisRing(buf, pose, nozzle, fwd, 0.32, 0.08, 12, 0, 1f, 0.6f, 0.2f, 0.8f * intensity);
        }
    }

    /** 지면 사각 띠 — 끝쪽으로 갈수록 흐려짐. */
    private void groundStrip(VertexConsumer buf, Matrix4f pose, Vec3 a, Vec3 fwd, Vec3 right,
                             double len, double halfWidth, float r, float g, float b, float aIn) {
        // Skips zero-length or invisible strips, such as the fill strip at t = 0, where futureFill
        // is 0.
        if (len <= 0.01 || aIn <= 0.003f) {
            return;
        }
        Vec3 b0 = a.add(fwd.scale(len));
        // Corners go near-right, near-left, far-left, far-right, and the far edge gets 40% of the
        // alpha, which makes the fade.
        VfxShapes.vertex(buf, pose, a.add(right.scale(halfWidth)), r, g, b, aIn);
        VfxShapes.vertex(buf, pose, a.subtract(right.scale(halfWidth)), r, g, b, aIn);
        VfxShapes.vertex(buf, pose, b0.subtract(right.scale(halfWidth)), r, g, b, aIn * 0.4f);
        VfxShapes.vertex(buf, pose, b0.add(right.scale(halfWidth)), r, g, b, aIn * 0.4f);
    }

    // ---- 오버로드: 풀차지 집중(개시 폭발) → 돔 확장 ----

    private void renderOverload(VertexConsumer buf, Matrix4f pose, float t, float age) {
        Vec3 core = new Vec3(0, CORE_HEIGHT, 0);
        // OVERLOAD_PULSE_TICK splits the skill into the charge-up branch and the blast branch
        // after it.
        if (t < HeavyMech.OVERLOAD_PULSE_TICK) {
            // 집중 링 + 수렴 흡수선 + 박동 코어
            float pull = Mth.clamp(t / HeavyMech.OVERLOAD_PULSE_TICK, 0f, 1f);
            // pull rises linearly to 1 at the pulse tick and scales most alphas here; it also
            // speeds the heartbeat from rate 0.8 to 2.8.
            float heart = 0.8f + 0.2f * Mth.sin(age * (0.8f + pull * 2.0f));
            // 지면 수렴 인디케이터: 바닥에 조여오는 충격파 링들
            for (int i = 0; i < 3; i++) {
                // Each phase loops every 20 ticks; over one loop the radius shrinks from 6.8 to
                // 0.8 while alpha grows, so the rings seem to tighten inward.
                float phase = (age * 0.05f + i / 3f) % 1f;
                VfxShapes.flatRing(buf, pose, new Vec3(0, 0.08 + i * 0.01, 0),
                        0.8 + (1f - phase) * 6.0, 0.18, 48, age * 0.02 * (i + 1),
                        0.35f, 0.85f, 1f, pull * phase * 0.8f);
            }
            VfxShapes.dashedRing(buf, pose, new Vec3(0, 0.07, 0), 3.6, 0.2, 18, -age * 0.05,
                    1f, 0.3f, 0.2f, 0.7f * pull);
            VfxShapes.sphere(buf, pose, core, 0.25 + 0.75 * pull * heart, 8, 16,
                    0.4f, 0.9f, 1f, 0.3f + 0.4f * pull);
            VfxShapes.sphere(buf, pose, core, 0.15 + 0.35 * pull, 6, 12, 1f, 1f, 1f, 0.8f * pull);
            for (int i = 0; i < 3; i++) {
                double yaw = i * Math.PI / 3.0 + age * 0.07;
                Vec3 axis = new Vec3(Math.sin(yaw), Math.cos(yaw * 0.7), Math.cos(yaw));
                VfxShapes.axisRing(buf, pose, core, axis, 1.3 + i * 0.4, 0.09, 32, age * 0.1,
                        0.4f, 0.9f, 1f, 0.6f * pull);
            }
            // 충방전선 — seed별 경로가 주기적으로 바뀌며 중심으로 빨려드는 에너지 아크
            for (int bolt = 0; bolt < 6; bolt++) {
                // The seed changes every 2 ticks, so each bolt keeps one path for 2 ticks and then
                // jumps to a new one.
                double seed = Math.floor(age * 0.5) * 7.31 + bolt * 13.7;
                double ar = bolt * Math.PI / 3 + Math.sin(seed) * 0.5;
                // Bolts start on a 3.8-radius circle, 60 degrees apart with up to 0.5 radians of
                // seeded wobble, at heights 0.4 to 3.4, and end at the core.
                Vec3 from = new Vec3(Math.cos(ar) * 3.8, 0.4 + (Math.sin(seed * 1.7) * 0.5 + 0.5) * 3.0,
                        Math.sin(ar) * 3.8);
                lightning(buf, pose, from, core, seed, 0.06, 0.6f, 0.95f, 1f, 0.75f * pull * heart);
            }
            return;
        }
        // 발동 순간: 폭발파 돔 — 빠르게 팽창·감쇠
        float blast = t - HeavyMech.OVERLOAD_PULSE_TICK;
        // The blast lasts 18 ticks after the pulse; after that the skill draws nothing.
        if (blast > 18) {
            return;
        }
        float life = Mth.clamp(blast / 18f, 0f, 1f);
        // Alpha falls quadratically: blast 9 gives life 0.5 and a = 0.25.
        float a = (1f - life) * (1f - life);
        // The radius comes from the entity class's function of blast ticks, so rings, wall,
        // afterglow sphere and spark targets all scale with it.
        double radius = HeavyMech.overloadWaveRadius(blast);
        Vec3 ground = new Vec3(0, 0.1, 0);
        VfxShapes.flatRing(buf, pose, ground, radius, 0.5 + (1f - life) * 1.2, 64, 0,
                0.35f, 0.9f, 1f, 0.9f * a);
        VfxShapes.flatRing(buf, pose, ground.add(0, 0.01, 0), radius, 0.12, 64, 0, 1f, 1f, 1f, a);
        VfxShapes.wall(buf, pose, ground, radius, 2.2 * (1f - life) + 0.3, 64,
                0.4f, 0.9f, 1f, 0.6f * a);
        // 폭발 잔광 구체
        VfxShapes.sphere(buf, pose, core.subtract(0, 1.0, 0), radius * 0.85, 10, 24,
                0.35f, 0.8f, 1f, 0.18f * a);
        VfxShapes.sphere(buf, pose, core, 1.6 * (1f - life) + 0.1, 8, 16, 1f, 1f, 1f, 0.8f * a);
        // 발동 섬광 스파크: 중심에서 파동 끝까지 사방으로 튀는 전기 분기
        for (int sp = 0; sp < 10; sp++) {
            double sa = sp * Math.PI * 2 / 10 + blast * 0.05;
            // Ten sparks, 36 degrees apart and slowly turning with blast, end on the wave's edge;
            // floor(blast) in the seed changes their paths once per tick.
            Vec3 target = new Vec3(Math.cos(sa) * radius, 0.3 + Math.sin(sp * 2.1) * 0.4,
                    Math.sin(sa) * radius);
            lightning(buf, pose, core, target, sp * 3.3 + Math.floor(blast), 0.07, 0.6f, 0.95f, 1f, 0.7f * a);
        }
    }

    // ---- 오버로드 지속 중 오라 ----

    private void renderOverloadAura(VertexConsumer buf, Matrix4f pose, HeavyMech mech, float age) {
        // 차폐 구체 + 가슴 링 두 개 + 지면 링 + 간헐적 스파크.
        float intensity = Mth.clamp(mech.getOverloadTicks() / 20f, 0f, 1f); // 종료 전 페이드아웃
        // flick multiplies two sines of different rates, so it wanders irregularly between 0.5 and
        // 1.0; an overload tick count of 10 gives intensity 0.5.
        float flick = 0.75f + 0.25f * Mth.sin(age * 1.7f) * Mth.sin(age * 0.31f);
        Vec3 core = new Vec3(0, CORE_HEIGHT, 0);

        // 전신 차폐 구체
        VfxShapes.sphere(buf, pose, core.subtract(0, 0.3, 0), 2.3, 8, 18,
                1f, 0.2f, 0.12f, 0.10f * flick * intensity);
        // 기울기가 회전하는 가슴 링들
        VfxShapes.axisRing(buf, pose, core, new Vec3(Math.sin(age * 0.05), 1, Math.cos(age * 0.05)).normalize()
                .add(0.4, 0, 0), 2.0, 0.10, 40, age * 0.12, 1f, 0.3f, 0.15f, 0.7f * intensity);
        VfxShapes.axisRing(buf, pose, core, new Vec3(Math.cos(age * 0.04), 0.6, -Math.sin(age * 0.04)), 1.7, 0.08, 40,
                -age * 0.15, 1f, 0.55f, 0.2f, 0.6f * intensity);
        // 지면 링
        VfxShapes.dashedRing(buf, pose, new Vec3(0, 0.06, 0), 2.4, 0.16, 12, age * 0.04,
                1f, 0.25f, 0.15f, 0.6f * flick * intensity);
        VfxShapes.flatRing(buf, pose, new Vec3(0, 0.05, 0), 2.9, 0.08, 48, 0, 1f, 0.4f, 0.2f, 0.45f * intensity);
        // 3틱 간격으로 번갈아 나타나는 스파크
        if (((int) age / 3) % 2 == 0) {
            // age is truncated before dividing, so sparks show for three whole ticks and hide for
            // three; the seed is fixed within a window, so the bolt holds still while visible.
            double seed = Math.floor(age / 3.0) * 5.17;
            Vec3 ep1 = core.add(Math.sin(seed) * 1.4, Math.cos(seed * 1.3) * 1.2, Math.cos(seed) * 1.4);
            Vec3 ep2 = core.add(Math.sin(seed + 2.4) * 1.6, -1.6, Math.cos(seed + 2.4) * 1.6);
            lightning(buf, pose, ep1, ep2, seed, 0.05, 1f, 0.5f, 0.3f, 0.8f * intensity);
        }
    }

    /**
     * 번개 — 2-pass 글로(색 아우라 + 백색 코어).
     * seed 기반 결정적 지그재그로 경로를 만든다.
     */
    private void lightning(VertexConsumer buf, Matrix4f pose, Vec3 p0, Vec3 p1, double seed,
                           double width, float r, float g, float b, float a) {
        if (a <= 0.003f) {
            return;
        }
        Vec3 axis = p1.subtract(p0);
        Vec3 right = axis.normalize();
        // An up vector nearly parallel to the bolt would make a degenerate cross product, so
        // near-vertical bolts use the x axis.
        Vec3 up = (Math.abs(right.y) > 0.95 ? new Vec3(1, 0, 0) : UP);
        Vec3 e1 = right.cross(up).normalize();
        Vec3 e2 = e1.cross(right).normalize();
        // Interior points shift along both perpendiculars by up to 12% of the bolt length, e.g.
        // 0.6 for a 5-block bolt.
        double jitter = axis.length() * 0.12;
        Vec3 prev = p0;
        int segs = 6;
        for (int s = 1; s <= segs; s++) {
            double n = s / (double) segs;
            Vec3 pt = p0.add(axis.scale(n));
            // The last point gets no jitter and prev starts at p0, so the bolt joins both
            // endpoints exactly; the same seed gives the same path each frame.
            if (s < segs) {
                pt = pt.add(e1.scale(Math.sin(seed * 3.1 + s * 2.7) * jitter))
                        .add(e2.scale(Math.cos(seed * 1.9 + s * 4.3) * jitter));
            }
            VfxShapes.ribbon(buf, pose, prev, pt, width * 2.2, r, g, b, a * 0.4f); // 아우라
            VfxShapes.ribbon(buf, pose, prev, pt, width, 1f, 1f, 1f, a);          // 코어
            prev = pt;
        }
    }
}
