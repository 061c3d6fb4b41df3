/*
 * Draws the flying saucer boss. The GeckoLib superclass draws the model, and then glowing effect
 * geometry is laid over it in the entity's local space. render runs in a fixed order: the model, a
 * death explosion while dying, a summon beam while the summon tick is positive, the skill effects,
 * and last the ground laser while the laser tick is positive. Each effect writes quads into a
 * buffer of the GLOW render type through the same pose matrix. All positions are offsets from the
 * entity's interpolated position. The effect helpers store nothing, so every phase (charge, fire,
 * fade, build, flash) is recomputed each frame from an elapsed tick value plus the partial tick.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class FlyingSaucerRenderer extends GeoEntityRenderer<FlyingSaucerBoss> {

    /**
     * レーザー & 衝撃波用のレンダータイプ。POSITION_COLOR（テクスチャなし）、
     * 加算寄りのブレンド、カリングなし、深度は書き込まずテストのみ。
     */
    static final RenderType GLOW = RenderType.create(
            "mechafauna_saucer_laser", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
            8192, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .createCompositeState(false));
    /**
     * Direction passed to most cylinder calls so columns run downward from their anchor point. The
     * death jet passes an upward vector instead.
     */
    private static final Vec3 DOWN = new Vec3(0.0, -1.0, 0.0);

    public FlyingSaucerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MechModel<>("flying_saucer_boss"));
    }

    @Override
    protected float getDeathMaxRotation(FlyingSaucerBoss animatable) {
        return 0.0f; // 死亡時に回転させない
    }

    @Override
    public void render(FlyingSaucerBoss entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The model pass comes first. Every effect below reads poseStack.last() afterwards, so
        // effect coordinates are relative to the entity origin in that pose.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // The explosion method checks its own 100-tick window, so this branch can still run after
        // the explosion ends and draw nothing.
        if (entity.isDeadOrDying()) {
            renderDeathExplosion(bufferSource.getBuffer(GLOW),
                    poseStack.last().pose(), entity, partialTick);
        }

        if (entity.getSummonTick() > 0) {
            Vec3 entPos = entity.getPosition(partialTick);
            // Positions are subtracted from the interpolated entity position because the pose
            // matrix already sits at the entity. Drawing world coordinates here would offset
            // everything twice.
            Vec3 laserOrigin = entity.getLaserOrigin(entPos).subtract(entPos);
            Vec3 summonPt = entity.getSummonPoint().subtract(entPos);
            // The summon cone's length is laser.y minus ground.y. It is drawn only when that
            // length is positive.
            if (summonPt.y < laserOrigin.y) {
                // Tick plus partial tick keeps the animation smooth between game ticks.
                renderSummon(bufferSource.getBuffer(GLOW), poseStack.last().pose(),
                        laserOrigin, summonPt, entity.getSummonTick() + partialTick, entity.getSummonKind());
            }
        }

        // スキル演出
        SaucerSkillRenderer.render(bufferSource.getBuffer(GLOW),
                poseStack.last().pose(), entity, partialTick);

        int laserTick = entity.getLaserTick();
        // The laser is drawn last, so any effect added after this return disappears whenever no
        // laser is active.
        if (laserTick <= 0) return;

        // レーザー発射点から着弾点へのビーム（座標はエンティティ基準の相対座標）
        Vec3 entPos = entity.getPosition(partialTick);
        Vec3 origin = entity.getLaserOrigin(entPos).subtract(entPos);
        Vec3 end = entity.getLaserImpact().subtract(entPos);
        renderGroundLaser(bufferSource.getBuffer(GLOW), poseStack.last().pose(), origin, end,
                laserTick + partialTick);
    }

    /**
     * 発射点から着弾点へ伸びる地上レーザーの全エフェクト。
     * t&lt;30 はチャージ、t≥30（fire=t-30）から発射:
     *  - fire&lt;60 の間はビーム本体
     *  - 爆発波は発射後常に描く（寿命を過ぎた波は描かれない）
     */
    static void renderGroundLaser(VertexConsumer buf, Matrix4f pose,
                                  Vec3 origin, Vec3 end, float t) {
        // Same guard as the summon: every beam length below is origin.y minus end.y, and it must
        // be positive. The explosion waves are skipped too when the impact is not below the
        // emitter.
        if (end.y >= origin.y) return;
        // fire is negative for the whole charge, and it reaches 0 exactly when t equals the charge
        // length.
        float fire = t - FlyingSaucerBoss.LASER_CHARGE_TICKS;
        if (fire < 0f) {
            // The fill level t divided by the charge length rises from 0 toward 1 during the
            // charge.
            renderCharge(buf, pose, origin, end, t, t / FlyingSaucerBoss.LASER_CHARGE_TICKS);
            return;
        }

        // The beam stops after the fire window, but waves keep being drawn. renderWaves itself
        // drops each wave once its age passes the lifetime.
        if (fire < FlyingSaucerBoss.LASER_FIRE_TICKS) {
            renderBeam(buf, pose, origin, end, t, fire);
        }

        renderWaves(buf, pose, end, fire);
    }

    /** チャージ演出。f は充填度 (0〜1) */
    private static void renderCharge(VertexConsumer buf, Matrix4f pose,
                                     Vec3 origin, Vec3 end, float t, float f) {
        // An alpha multiplier that swings between 0.70 and 1.00.
        float breath = 0.85f + 0.15f * Mth.sin(t * 0.9f);

        // 発射口の周りで収束していく輪
        for (int ring = 0; ring < 3; ring++) {
            // Each ring's phase wraps from 1 back to 0 about every 22 ticks, and the three rings
            // are a third of a cycle apart. The radius shrinks from 3.45 at phase 0 to 0.25 at
            // phase 1, while alpha grows with phase. So rings appear faint and wide, brighten as
            // they close in, and vanish when the phase wraps.
            float phase = (t * 0.045f + ring / 3f) % 1f;
            double rad = 0.25 + (1.0 - phase) * 3.2;
            float radiusFade = f * phase * 0.70f * breath;
            // Each successive ring sits 0.12 lower and spins faster (rate times ring index plus
            // one).
            VfxShapes.flatRing(buf, pose, origin.add(0, -0.15 - ring * 0.12, 0), rad,
                    0.12 + (1.0 - phase) * 0.10, 32, t * 0.03 * (ring + 1),
                    0.35f, 0.90f, 1.00f, radiusFade);
        }

        // 周囲から渦を巻いて発射口へ収束する光の筋
        int lines = 10;
        for (int line = 0; line < lines; line++) {
            // Ten streaks spaced evenly around the emitter, with the whole pattern turning 0.05
            // rad per tick.
            double base = line * Math.PI * 2 / lines + t * 0.05;
            Vec3 prev = null;
            // Nine samples (k from 0 to 8) give eight ribbon segments per streak, with i running
            // from 0 at the outer end to 1 at the emitter.
            for (int k = 0; k <= 8; k++) {
                double i = k / 8.0;
                double a = base + i * 2.2;
                // The radius falls linearly from 3.65 to 0.05 while the angle sweeps 2.2 rad,
                // tracing a spiral. The y term dips below the emitter, about -0.47 at i=0 and
                // -0.55 at i=0.5, and returns to 0 at i=1.
                double rad = (1.0 - i) * 3.6 + 0.05;
                Vec3 p = origin.add(Math.cos(a) * rad,
                        -1.2 * (1.0 - i) * Math.sin(i * Math.PI + 0.4),
                        Math.sin(a) * rad);
                // The first sample only seeds prev, so segments connect consecutive samples.
                if (prev != null) {
                    // A pulse 0.4 wide slides along each streak about every 14 ticks, offset by
                    // 0.13 per streak. For example, with the pulse at 0.5, a point at i=0.5 gets
                    // flow 1, a point at 0.625 gets 0.375, and points beyond 0.7 get 0.
                    float flow = (float) Math.max(0.0, 1.0 - Math.abs(i - ((t * 0.07 + line * 0.13) % 1.0)) * 5.0);
                    float fade = f * (0.15f + 0.60f * flow) * breath;
                    // The width tapers from 0.085 at the outer end to 0.015 at the emitter.
                    VfxShapes.ribbon(buf, pose, prev, p, 0.07 * (1.0 - i) + 0.015,
                            0.30f, 0.85f, 1.00f, fade);
                }
                prev = p;
            }
        }

        // 発射口の発光コア: 充填度に応じて膨らむ
        double coreR = 0.20 + 0.55 * f;
        // The core is a cylinder of length and radius coreR (0.20 empty, 0.75 full). It starts
        // half its length above the emitter, so it is centered on it.
        VfxShapes.cylinder(buf, pose, origin.add(0, coreR * 0.5, 0), DOWN,
                coreR, coreR, 0.55f, 0.95f, 1.00f, 0.35f * f * breath);
        // The inner, whiter core starts 0.3·coreR above the emitter and runs 0.6·coreR down, so it
        // is centered on the emitter too.
        VfxShapes.cylinder(buf, pose, origin.add(0, coreR * 0.3, 0), DOWN,
                coreR * 0.6, coreR * 0.55, 0.90f, 1.00f, 1.00f, 0.75f * f);

        // 発射口→地表の細いガイド光（徐々に存在感を増す）
        {
            // The guide runs from the emitter height down to the impact height. The caller's guard
            // keeps this length positive.
            double len = origin.y - end.y;
            double rad = 0.04 + 0.05 * f;
            VfxShapes.cylinder(buf, pose, origin, DOWN, len,
                    rad, 0.30f, 0.85f, 1.00f, 0.25f * f * breath);
        }

        // 着弾点の予告リング（内側の輪は充填度に応じて広がる）
        {
            // The warning radius pulses between 2.4 and 3.12. It is raised 0.06 so the ring is not
            // coplanar with the ground.
            double r = 2.4 * (1.15 - 0.15 * Mth.sin(t * 0.6f));
            double ry = end.add(0, 0.06, 0).y;
            double rx = end.x;
            double rz = end.z;
            VfxShapes.flatRing(buf, pose, new Vec3(rx, ry, rz), r, 0.18, 40,
                    -t * 0.04, 0.20f, 0.75f, 1.00f, 0.60f * f);
            // The inner ring's radius is r·f, so it grows from nothing to the outer ring's size as
            // charging finishes. It spins opposite to the outer ring.
            VfxShapes.flatRing(buf, pose, new Vec3(rx, ry, rz), r * f, 0.10, 40,
                    t * 0.05, 0.50f, 0.95f, 1.00f, 0.45f * f);
        }

    }

    /** ビーム本体。0〜3tick で立ち上がり、最後の 10tick で細って消える */
    private static void renderBeam(VertexConsumer buf, Matrix4f pose,
                                   Vec3 origin, Vec3 end, float t, float fire) {
        // The beam ramps up over three ticks; for example, fire = 1.5 gives 0.5.
        float up = Mth.clamp(fire / 3f, 0f, 1f);
        // dissolve stays at 1 until the last LASER_FADE_TICKS of the fire window, then falls
        // linearly to 0 at its end. master is the smaller of the two, so it scales every radius
        // and alpha below.
        float dissolve = Mth.clamp((FlyingSaucerBoss.LASER_FIRE_TICKS - fire) / FlyingSaucerBoss.LASER_FADE_TICKS, 0f, 1f);
        float master = Math.min(up, dissolve);
        // Adds an 8% pulse to the outer radii; the core is left steady.
        float wob = 1f + 0.08f * Mth.sin(t * 1.3f);
        double len = origin.y - end.y;

        // 外光
        VfxShapes.cylinder(buf, pose, origin, DOWN, len,
                1.35 * wob * master, 0.15f, 0.60f, 0.90f, 0.22f * master);
        // 本体
        VfxShapes.cylinder(buf, pose, origin, DOWN, len,
                0.80 * wob * master, 0.30f, 0.88f, 1.00f, 0.45f * master);
        // 芯
        VfxShapes.cylinder(buf, pose, origin, DOWN, len,
                0.36 * master, 0.90f, 1.00f, 1.00f, 0.95f * master);

        // 流れる走光: ビームに沿って下へ走る輪
        int rings = 6;
        for (int i = 0; i < rings; i++) {
            // Six rings, spaced len/6 apart, slide down 1.6 blocks per tick and wrap back to the
            // emitter. For example, with len 12 at fire 5, ring 0 sits 8 down and ring 1 sits
            // (8+2)%12 = 10 down.
            double tt = (fire * 1.6 + i * len / rings) % len;
            Vec3 ringY = origin.add(0, -tt, 0);
            VfxShapes.flatRing(buf, pose, ringY, 1.10 * master, 0.14, 24,
                    t * 0.05, 0.50f, 0.95f, 1.00f, 0.50f * master);
        }

        // 発射口のリング
        VfxShapes.flatRing(buf, pose, origin, 1.6 * wob * master, 0.35, 32,
                t * 0.04, 0.40f, 0.90f, 1.00f, 0.80f * master);

        // 着弾点の発光
        Vec3 ground = end.add(0, 0.05, 0);
        // The ground glow sits 0.05 above the impact point. The waves sit at 0.08, so they draw
        // slightly above it.
        VfxShapes.disc(buf, pose, ground, 2.6 * wob * master, 32,
                0.60f, 0.95f, 1.00f, 0.55f * master);
        VfxShapes.flatRing(buf, pose, ground, 3.2 * wob * master, 0.40, 40,
                -t * 0.06, 0.30f, 0.85f, 1.00f, 0.70f * master);
        // 着弾スパーク柱（地表から小噴流）
        VfxShapes.cylinder(buf, pose, ground.add(0, 1.2 * master, 0), DOWN,
                1.20 * master, 1.9 * wob * master, 0.40f, 0.90f, 1.00f, 0.30f * master);
    }

    /**
     * 爆発波の描画。12tick 間隔で最大5つの波が発生し、
     * 各波は 30tick かけて広がりながら消える。
     */
    private static void renderWaves(VertexConsumer buf, Matrix4f pose, Vec3 land, float fire) {
        // Lifted 0.08 above the ground so the wave rings sit over the beam's ground glow.
        Vec3 impact = land.add(0, 0.08, 0);
        for (int id = 0; id < FlyingSaucerBoss.WAVE_COUNT; id++) {
            // Wave id starts id·WAVE_INTERVAL ticks after firing begins. It is skipped before then
            // and once its age reaches WAVE_LIFETIME.
            float age = fire - id * FlyingSaucerBoss.WAVE_INTERVAL;
            if (age < 0f || age >= FlyingSaucerBoss.WAVE_LIFETIME) continue;
            float f = age / FlyingSaucerBoss.WAVE_LIFETIME;
            // Alpha eases out quadratically; for example, halfway through the lifetime gives 0.25.
            float a = (1f - f) * (1f - f);

            // 半径はエンティティ側の waveRadius と共通
            double r = FlyingSaucerBoss.waveRadius(age);
            // Thickness shrinks from 1.45 when a wave is born to 0.35 at the end of its life.
            double thick = 0.35 + (1.0 - f) * 1.1;

            // 地面の衝撃リング
            VfxShapes.flatRing(buf, pose, impact, r, thick, 64, 0, 0.30f, 0.88f, 1.00f, 0.85f * a);
            // A wider, dimmer band centered slightly inside the main ring gives it a soft inner
            // edge.
            VfxShapes.flatRing(buf, pose, impact, r * 0.86, thick * 1.8, 64, 0, 0.12f, 0.55f, 0.85f, 0.30f * a);
            // A thin white edge drawn 0.01 higher so it lies on top of the other two rings.
            VfxShapes.flatRing(buf, pose, impact.add(0, 0.01, 0), r, 0.10, 64, 0, 0.90f, 1.00f, 1.00f, 0.90f * a);

            // 波の縁に立つ衝撃壁（広がるほど低くなる）
            double wallH = 1.4 * (1.0 - f) + 0.15;
            VfxShapes.wall(buf, pose, impact, r, wallH, 64, 0.35f, 0.90f, 1.00f, 0.60f * a);
        }
    }

    /**
     * 召喚演出。
     * 0〜20tick: チャージ。
     * 20tick〜: 発射口から召喚地点へ円錐状のビーム。
     * 76〜90tick: ビームが下端から発射口へ引き上がる。
     */
    private void renderSummon(VertexConsumer buf, Matrix4f pose, Vec3 laser, Vec3 ground,
                              float t, int mode) {
        // charge rises from 0 to 1 over the summon charge length. hit is negative until that
        // point, which selects the charge branch.
        float charge = Mth.clamp(t / FlyingSaucerBoss.SUMMON_CHARGE_TICKS, 0f, 1f);
        float hit = t - FlyingSaucerBoss.SUMMON_CHARGE_TICKS;
        // shaftEnd stays at 0 until SUMMON_FADE_TICKS before the total length, then ramps to 1 at
        // the total.
        float shaftEnd = Mth.clamp((t - (FlyingSaucerBoss.SUMMON_TOTAL_TICKS - FlyingSaucerBoss.SUMMON_FADE_TICKS)) / FlyingSaucerBoss.SUMMON_FADE_TICKS, 0f, 1f); // ビームの引き上げ
        // Summons of kind SUMMON_MECH get a 2.0 radius; every other kind gets 2.6.
        double r = mode == FlyingSaucerBoss.SUMMON_MECH ? 2.0 : 2.6;
        double mh = FlyingSaucerBoss.summonHeight(mode);
        double len = laser.y - ground.y;
        Vec3 q = ground.add(0, 0.06, 0);

        // ── チャージ ──
        if (hit < 0f) {
            // Ease-out curve; for example, charge 0.5 gives t2 = 0.75, so the ring and guide grow
            // quickly and then settle.
            float t2 = 1f - (1f - charge) * (1f - charge); // ease-out
            VfxShapes.flatRing(buf, pose, laser, 0.3 + 1.5 * t2, 0.22, 32, t * 0.08, 0.40f, 0.90f, 1.00f, 0.80f * charge);
            VfxShapes.cylinder(buf, pose, laser, DOWN, len * t2, 0.05, 0.60f, 0.95f, 1.00f, 0.55f * charge);
            // Alpha is charge squared, so the ground marker appears late in the charge.
            VfxShapes.dashedRing(buf, pose, q, r * 1.35, 0.16, 24, -t * 0.03, 0.30f, 0.85f, 1.00f, 0.60f * charge * charge);
            return;
        }

        // 円錐ビーム: 6tick で開き、引き上げに合わせて下端が発射口へ戻る
        float open = Mth.clamp(hit / 6f, 0f, 1f);
        // beamFade opens over 6 ticks and closes with shaftEnd. Every radius and alpha of the cone
        // scales by it.
        float beamFade = open * (1f - shaftEnd);
        // The cone's lower end rises from the ground to the emitter. Using shaftEnd squared makes
        // the pull-up start slowly and speed up; for example, shaftEnd 0.5 moves it a quarter of
        // the way.
        double beamTop = Mth.lerp(shaftEnd * shaftEnd, ground.y, laser.y);
        double beamLen = laser.y - beamTop;
        Vec3 hoseTop = new Vec3(ground.x, beamTop, ground.z);
        double topR = 0.7 * beamFade;
        double botR = r * beamFade;
        // Two nested shells, each brighter at the emitter end than at the ground end.
        cone(buf, pose, laser, hoseTop, topR * 1.2, botR * 1.15, 24, 0.20f, 0.70f, 1.00f, 0.20f * beamFade, 0.12f * beamFade);
        cone(buf, pose, laser, hoseTop, topR * 0.7, botR * 0.6, 24, 0.45f, 0.92f, 1.00f, 0.28f * beamFade, 0.20f * beamFade);
        VfxShapes.cylinder(buf, pose, laser, DOWN, beamLen, 0.12 * beamFade, 0.90f, 1.00f, 1.00f, 0.55f * beamFade);

        // 円錐に沿って下る輪
        for (int i = 0; i < 7; i++) {
            // The seven rings cycle down the cone every 40 ticks. Alpha follows sin(kπ), which is
            // zero at both ends, so a ring wrapping from the bottom back to the top is invisible.
            double k = (hit * 0.025 + i / 7.0) % 1.0;
            double rr = Mth.lerp(k, topR, botR);
            float alpha = 0.5f * beamFade * Mth.sin((float) (k * Math.PI));
            VfxShapes.flatRing(buf, pose, laser.add(0, -k * beamLen, 0), rr, 0.10, 32, 0,
                    0.55f, 0.95f, 1.00f, alpha);
        }

        // 円錐の表面を下る光の筋
        for (int line = 0; line < 14; line++) {
            double a = line * Math.PI * 2 / 14 + t * 0.012;
            // Each of the 14 streaks covers 0.14 of the cone's length, clipped at the bottom, and
            // slides down every 25 ticks. The 0.37 offset scatters their starting positions.
            double start = (hit * 0.04 + line * 0.37) % 1.0;
            double stop = Math.min(1.0, start + 0.14);
            // Points at 0.95 of the cone radii, which lies between the inner and outer shells.
            Vec3 from = conePoint(laser, beamLen, topR * 0.95, botR * 0.95, a, start);
            Vec3 to = conePoint(laser, beamLen, topR * 0.95, botR * 0.95, a, stop);
            float alpha = 0.6f * beamFade * Mth.sin((float) (start * Math.PI));
            VfxShapes.ribbon(buf, pose, from, to, 0.035, 0.75f, 1.00f, 1.00f, alpha);
        }
        VfxShapes.flatRing(buf, pose, laser, 1.8 * beamFade, 0.30, 32, t * 0.05, 0.40f, 0.90f, 1.00f, 0.75f * beamFade);

        // 召喚地点の発光と魔法陣状のリング
        VfxShapes.disc(buf, pose, q, botR * 1.25, 32, 0.50f, 0.95f, 1.00f, 0.45f * beamFade);
        VfxShapes.dashedRing(buf, pose, q, r * 1.35, 0.18, 24, -t * 0.03, 0.30f, 0.85f, 1.00f, 0.70f * beamFade);
        VfxShapes.dashedRing(buf, pose, q.add(0, 0.01, 0), r * 1.65, 0.10, 36, t * 0.02, 0.50f, 0.95f, 1.00f, 0.50f * beamFade);
        VfxShapes.flatRing(buf, pose, q, r * 1.9, 0.08, 48, 0, 0.30f, 0.85f, 1.00f, 0.40f * beamFade);

        // The same ground point, radius and beamFade are passed on, so the materializing body
        // fades with the beam.
        renderMaterialize(buf, pose, q, t, r, mh, beamFade);
    }

    /** 召喚体の実体化演出。26〜50tick で下から構築し、50tick でフラッシュして出現 */
    private void renderMaterialize(VertexConsumer buf, Matrix4f pose, Vec3 q, float t, double r,
                                   double mh, float beamFade) {
        float spawn = t - 50f;
        float buildStart = 26f;
        // build is 0 up to tick 26 and 1 at tick 50; for example, tick 38 gives 0.5.
        float build = Mth.clamp((t - buildStart) / (50f - buildStart), 0f, 1f);
        if (spawn < 0f) {
            if (build <= 0f) return;
            Vec3 top = q.add(0, mh * build, 0);
            // 構築中の外殻
            cone(buf, pose, top, q, r * 0.8, r * 0.8, 24, 0.45f, 0.95f, 1.00f, 0.10f * beamFade, 0.35f * beamFade);
            VfxShapes.flatRing(buf, pose, top, r * 0.85, 0.12, 32, 0, 0.85f, 1.00f, 1.00f, 0.80f * beamFade);
            // 構築済みの範囲を上下するスキャンライン
            double scan = mh * build * (0.5 + 0.5 * Mth.sin(t * 0.35f));
            VfxShapes.flatRing(buf, pose, q.add(0, scan, 0), r * 0.9, 0.08, 32, 0, 0.60f, 1.00f, 1.00f, 0.60f * beamFade);
            return;
        }

        // 出現フラッシュ
        float flash = Mth.clamp(1f - spawn / 16f, 0f, 1f);
        if (flash > 0f) {
            // As the flash fades, its top rises up to 30% above the summon height, and its ring
            // widens from r to 3.2r.
            Vec3 top = q.add(0, mh * (1.0 + 0.3 * (1f - flash)), 0);
            cone(buf, pose, top, q, r * 0.8, r * 0.85, 24, 0.70f, 1.00f, 1.00f, 0.05f * flash, 0.60f * flash);
            double fr = r * (1.0 + 2.2 * (1f - flash));
            VfxShapes.flatRing(buf, pose, q.add(0, 0.02, 0), fr, 0.5 * flash + 0.1, 48, 0, 0.80f, 1.00f, 1.00f, 0.85f * flash);
            // The disc's alpha is flash squared, so it vanishes faster than the ring.
            VfxShapes.disc(buf, pose, q.add(0, 0.03, 0), r * 1.4, 32, 0.90f, 1.00f, 1.00f, 0.70f * flash * flash);
        }
        // 上へ抜けて消える輪
        float sink = Mth.clamp(spawn / 12f, 0f, 1f);
        if (sink < 1f) {
            Vec3 top = q.add(0, mh * (1.0 + sink), 0);
            VfxShapes.flatRing(buf, pose, top, r * 0.85, 0.10, 32, 0, 0.70f, 1.00f, 1.00f, 0.70f * (1f - sink) * beamFade);
        }
    }

    /** 発射口から下へ len 伸びる錐台の表面上の点（k: 0=上端, 1=下端） */
    private static Vec3 conePoint(Vec3 top, double len, double topR, double botR, double a, double k) {
        // The radius is interpolated along the height; k·len below top at angle a gives the point
        // on the side of the frustum.
        double rr = Mth.lerp(k, topR, botR);
        return top.add(Math.cos(a) * rr, -k * len, Math.sin(a) * rr);
    }

    /** 錐台（上円→下円を側面で塞ぐ）。側面のみ描く */
    private static void cone(VertexConsumer buf, Matrix4f pose, Vec3 top, Vec3 bot,
                             double topR, double botR, int seg,
                             float r, float g, float b, float aTop, float aBot) {
        // Both alphas tiny means the quads would not show, so nothing is emitted.
        if (aTop <= 0.003f && aBot <= 0.003f) return;
        // Each segment writes one quad for the QUADS mode: top at a1, top at a2, bottom at a2,
        // bottom at a1. No end caps are drawn.
        for (int i = 0; i < seg; i++) {
            double a1 = i * Math.PI * 2 / seg;
            double a2 = (i + 1) * Math.PI * 2 / seg;
            VfxShapes.vertex(buf, pose, top.add(Math.cos(a1) * topR, 0, Math.sin(a1) * topR), r, g, b, aTop);
            VfxShapes.vertex(buf, pose, top.add(Math.cos(a2) * topR, 0, Math.sin(a2) * topR), r, g, b, aTop);
            VfxShapes.vertex(buf, pose, bot.add(Math.cos(a2) * botR, 0, Math.sin(a2) * botR), r, g, b, aBot);
            VfxShapes.vertex(buf, pose, bot.add(Math.cos(a1) * botR, 0, Math.sin(a1) * botR), r, g, b, aBot);
        }
    }

    /** 撃墜爆発エフェクト：5秒(100tick)にわたる爆発シーケンス（中心の青い光・電撃アーク・膨張する衝撃波） */
    private void renderDeathExplosion(VertexConsumer buf, Matrix4f pose,
                                       FlyingSaucerBoss entity, float partialTick) {
        // Time since death in ticks; progress reaches 1 at 100 ticks, after which nothing is
        // drawn.
        float t = entity.deathTime + partialTick;
        float progress = t / 100.0f;

        if (progress >= 1.0f) return;

        // 中心から膨張する青白い光
        double coreRadius = 1.5 + progress * 8.0;
        float coreAlpha = (1.0f - progress) * 0.6f;
        VfxShapes.cylinder(buf, pose,
                new Vec3(0, 3.0, 0),
                DOWN,
                coreRadius, coreRadius,
                0.4f, 0.85f, 1.0f, coreAlpha);

        // A second, brighter layer starts half a radius higher and is narrower.
        VfxShapes.cylinder(buf, pose,
                new Vec3(0, 3.0 + coreRadius * 0.5, 0),
                DOWN,
                coreRadius, coreRadius * 0.7,
                0.8f, 0.95f, 1.0f, coreAlpha * 1.2f);

        // 青白いエネルギーの噴出（上方向に立ち上がる）
        if (progress < 0.6f) {
            // The jet lasts for the first 60% (60 ticks). It rises 0 to 12 upward from y = 3, its
            // radius shrinks from 1.2 to 0.6, and it fades out.
            float jetProgress = progress / 0.6f;
            double jetHeight = jetProgress * 12.0;
            double jetRadius = 1.2 * (1.0f - jetProgress * 0.5f);
            float jetAlpha = (1.0f - jetProgress) * 0.5f;
            VfxShapes.cylinder(buf, pose,
                    new Vec3(0, 3.0, 0),
                    new Vec3(0, 1, 0),
                    jetHeight, jetRadius,
                    0.3f, 0.8f, 1.0f, jetAlpha);
        }

        // 周囲を飛び交う青い電撃アーク
        for (int arc = 0; arc < 8; arc++) {
            // Eight arcs turn 0.1 rad per tick. Each one's progress wraps about every 12.5 ticks,
            // and it is drawn only for the first 70% of that cycle.
            double angle = arc * Math.PI * 2 / 8 + t * 0.1;
            double arcProgress = (t * 0.08 + arc * 0.15) % 1.0;
            if (arcProgress < 0.7) {
                // Each arc is one ribbon from its progress to progress+0.1. It moves outward from
                // radius 3.5 and bulges up to 1.5 above y = 2.5.
                double x1 = Math.cos(angle) * (3.5 + arcProgress * 2.0);
                double z1 = Math.sin(angle) * (3.5 + arcProgress * 2.0);
                double y1 = 2.5 + Math.sin(arcProgress * Math.PI) * 1.5;

                double x2 = Math.cos(angle) * (3.5 + (arcProgress + 0.1) * 2.0);
                double z2 = Math.sin(angle) * (3.5 + (arcProgress + 0.1) * 2.0);
                double y2 = 2.5 + Math.sin((arcProgress + 0.1) * Math.PI) * 1.5;

                float arcAlpha = (1.0f - (float) arcProgress) * (1.0f - progress) * 0.8f;
                VfxShapes.ribbon(buf, pose,
                        new Vec3(x1, y1, z1), new Vec3(x2, y2, z2),
                        0.15, 0.5f, 0.9f, 1.0f, arcAlpha);
            }
        }

        // 地面から広がる衝撃波（リング）
        if (progress < 0.5f) {
            // During the first 50 ticks the ground ring grows from radius 0 to 10 while fading.
            float ringProgress = progress / 0.5f;
            double ringRadius = ringProgress * 10.0;
            float ringAlpha = (1.0f - ringProgress) * 0.7f;
            VfxShapes.flatRing(buf, pose,
                    new Vec3(0, 0.1, 0),
                    ringRadius, 0.6,
                    48, -t * 0.05,
                    0.3f, 0.85f, 1.0f, ringAlpha);
        }
    }
}
