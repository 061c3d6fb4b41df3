/*
 * Draws the saucer boss's skill effects each frame, relative to its position `p` at the partial
 * tick. `render` always draws the damage aura first while weapons are destroyed and the saucer is
 * alive. It then branches on the skill id to one of three skill painters and passes each the
 * skill-local time `u` (skill tick plus partial tick). Each painter splits `u` into phases using
 * timing constants from FlyingSaucerBoss. It fades shapes by scaling alpha with progress values
 * clamped to 0..1, and subtracts `p` from world points before drawing.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * UFO 스킬별 예고·시전 VFX. UFO 위치 기준 로컬 좌표로 그린다.
 */
final class SaucerSkillRenderer {

    /**
     * Shared axis vectors for rings and cylinders; Vec3 is immutable, so one instance serves every
     * frame.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    private static final Vec3 DOWN = new Vec3(0, -1, 0);

    private SaucerSkillRenderer() {}

    // 무기 파손 동안의 진홍 오라 + 파손 칸 수 지표.
    private static void renderRage(VertexConsumer vc, Matrix4f pose, Vec3 c, float u, int destroyed) {
        // With 2 weapons destroyed, depth is 0.5, the ring radius is 1.6 + 1.0 = 2.6, its width is
        // 0.34, and the alpha peaks at 0.175 × throb.
        float depth = destroyed / 4f;                     // 1칸 → 4칸
        // Throb swings between 0.4 and 1.0; at depth 1 the rate is 1.3 rad per tick, against 0.625
        // at depth 0.25.
        float throb = 0.7f + 0.3f * Mth.sin(u * (0.4f + depth * 0.9f)); // 칸 많을수록 빨리 박동
        VfxShapes.flatRing(vc, pose, c.add(0, 0.2, 0), 1.6 + destroyed * 0.5, 0.18 + 0.08 * destroyed,
            40, u * 0.06, 1.0f, 0.25f, 0.12f, 0.35f * depth * throb);
        if (destroyed >= 4) {                             // 전부 파손 — 진홍 오라가 몸체를 감싼다
            VfxShapes.sphere(vc, pose, c.add(0, 0.4, 0), 1.2 + 0.15 * Mth.sin(u * 0.7f), 8, 14,
                1.0f, 0.3f, 0.15f, 0.28f * throb);
            for (int i = 0; i < 3; i++) {                 // 기울어진 채 도는 링
                // Offsets of 2.1 rad are close to a third of a turn, so the three tilted axes
                // spread around the circle.
                double ang = u * 0.05 + i * 2.1;
                // A horizontal part of 0.5 against 1.0 vertical tilts each ring about 27 degrees
                // off level after normalizing.
                Vec3 axis = new Vec3(Math.sin(ang) * 0.5, 1.0, Math.cos(ang) * 0.5).normalize();
                VfxShapes.axisRing(vc, pose, c.add(0, 0.4, 0), axis, 2.4 + i * 0.5, .10,
                    32, u * 0.1, 1.0f, 0.45f, 0.2f, 0.4f * throb);
            }
        }
    }

    static void render(VertexConsumer vc, Matrix4f pose, FlyingSaucerBoss saucer, float pt) {
        Vec3 p = saucer.getPosition(pt);
        // 파손 오라 — 살아있는 동안 스킬과 무관하게 지속.
        int destroyed = saucer.destroyedWeaponCount();
        if (destroyed > 0 && saucer.isAlive()) {
            // The aura runs on `tickCount` rather than the skill tick, so it keeps animating
            // smoothly across skill changes and while idle.
            renderRage(vc, pose, saucer.getLaserOrigin(p).subtract(p), saucer.tickCount + pt, destroyed);
        }
        int skill = saucer.getSkillId();
        // Id 0 means no active skill; the aura above must come before this return or it would
        // vanish between skills.
        if (skill == 0) return;

        float u = saucer.getSkillTick() + pt;
        Vec3 laser = saucer.getLaserOrigin(p).subtract(p);
        // Kept in world space because `snapToGround` and the halo sweep each localize their own
        // results.
        Vec3 target = saucer.getSkillPoint();   // 스킬 목표 지점(월드 좌표)

        switch (skill) {
            case 1 -> {
                // Grounding happens in world space first, then the result is shifted into local
                // space.
                Vec3 ground = saucer.snapToGround(target, 0.5, 24).subtract(p);
                Vec3 wellCenter = saucer.getSkillOrigin().subtract(p);   // 스킬 시전 원점
                renderGravityWell(vc, pose, wellCenter, target.subtract(p), ground, u);
            }
            case 2 -> {
                renderHaloSweep(vc, pose, saucer, laser, target, p, u);
            }
            // Plasma rain needs only the laser point, since all of its shapes hang below it.
            case 3 -> renderPlasmaRain(vc, pose, laser, u);
            default -> {
            }
        }
    }

    /**
     * Three phases by `u`: the orb drops from the origin, then the core pulls until the collapse
     * tick, then the shockwave plays out over the aftermath ticks.
     */
    private static void renderGravityWell(VertexConsumer vc, Matrix4f pose, Vec3 origin, Vec3 c,
                                          Vec3 ground, float u) {
        if (u < FlyingSaucerBoss.GRAVITY_DROP_TICKS) {                                    // 예고 차지
            float k = u / FlyingSaucerBoss.GRAVITY_DROP_TICKS;
            // Squaring `k` gives a slow start; halfway through the drop the orb has covered only
            // 25% of the path.
            Vec3 orb = origin.lerp(c, k * k);             // 시전 원점에서 구체가 떨어져 나온다
            VfxShapes.tube(vc, pose, origin, orb, 0.08, 0.35, 10, 0.6f, 0.3f, 1.0f, 0.1f, 0.6f);
            VfxShapes.sphere(vc, pose, orb, 0.75, 8, 14, 0.6f, 0.3f, 1.0f, 0.5f); // 보라 오라
            VfxShapes.sphere(vc, pose, orb, 0.35, 6, 10, 1.0f, 0.9f, 1.0f, 0.95f); // 흰 심
            // The ground warning reaches full strength 6 ticks in; at `u` = 3 its alpha is halved.
            float warn = Mth.clamp(u / 6f, 0, 1);
            VfxShapes.dashedRing(vc, pose, ground.add(0, 0.06, 0), FlyingSaucerBoss.GRAVITY_PULL_RADIUS, .14, 24, u * 0.04,
                    0.65f, 0.35f, 1.0f, 0.45f * warn);
            // The inner ring grows from 0 to radius 7 as the drop finishes.
            VfxShapes.flatRing(vc, pose, ground.add(0, 0.07, 0), 7.0 * k, 0.18, 40, 0, 1.0f, 0.35f, 0.85f, 0.6f * warn);
        } else if (u < FlyingSaucerBoss.GRAVITY_COLLAPSE_TICK) {
            // `t` restarts at 0 when the drop ends, so the pull phase animates from its own start.
            float t = u - FlyingSaucerBoss.GRAVITY_DROP_TICKS;
            float k = Mth.clamp(t / FlyingSaucerBoss.GRAVITY_PULL_TICKS, 0, 1);                     // 0 시작 → 1 최대 인력
            float openW = Mth.clamp(t / 6f, 0, 1);                  // 처음 6틱 동안 나타난다
            float breath = 0.9f + 0.1f * Mth.sin(u * (0.6f + k * 1.4f)); // 도입 느림 → 끝 빠름
            // `openW` is 0 at `t` = 0, so the core starts at zero size. At full pull with breath
            // at 1 it reaches 0.9 + 0.6 = 1.5.
            double core = (0.9 + 0.6 * k) * breath * openW;
            // ── 블랙홀 핵
            VfxShapes.sphere(vc, pose, c, core * 1.8, 10, 18, 0.30f, 0.10f, 0.60f, 0.22f * openW); // 암보라 헤일로
            VfxShapes.sphere(vc, pose, c, core, 10, 18, 0.55f, 0.20f, 0.95f, 0.50f * openW);           // 자주빛 외곽
            VfxShapes.sphere(vc, pose, c, core * 0.42, 8, 12, 1.0f, 0.92f, 1.0f, 0.95f * openW);      // 라벤더 심
            // 적도 고리 1 + 기울어진 진보라 고리 3.
            VfxShapes.axisRing(vc, pose, c, UP, core * 1.2, 0.10, 40, u * (0.12), 1.0f, 0.85f, 1.0f, 0.9f * openW);
            for (int i = 0; i < 3; i++) {
                // Each ring turns at its own rate (0.018, 0.024, 0.030 rad per tick), so their
                // tilts never line up.
                double ang = u * (0.018 + i * 0.006) + i * 2.1;
                Vec3 axis = new Vec3(Math.sin(ang) * 0.38, 1.0, Math.cos(ang) * 0.38).normalize();
                // Ring radii are 2.1, 3.05 and 4.0 × `core`, with widths 0.34, 0.26 and 0.18 and
                // alpha 0.55, 0.42 and 0.29.
                VfxShapes.axisRing(vc, pose, c, axis, core * (2.1 + i * 0.95), 0.34 - i * 0.08, 56,
                        u * (0.14 - i * 0.035), 0.62f, 0.32f, 1.0f, (0.55f - i * 0.13f) * openW);
            }
            // 빨려 드는 입자: 반경 13 바깥에서 핵을 향해 끌려 들어간다. k 가 클수록 더 빨리 감긴다.
            for (int p = 0; p < 20; p++) {
                // The extra `p` × 0.41 keeps the 20 particles from forming a regular fan.
                double ang = p * Math.PI * 2 / 20 + p * 0.41;       // 방위 분산
                double elev = Math.sin(p * 1.7) * 0.55;             // ±0.55 rad 위아래로 흩뿌림
                Vec3 dir = new Vec3(
                        Math.cos(ang) * Math.cos(elev), Math.sin(elev), Math.sin(ang) * Math.cos(elev));
                // The per-particle offset of 0.137 staggers the cycle. Speed doubles from 0.03 to
                // 0.06 per tick as `k` rises, so one pass takes about 33 ticks at first and about
                // 17 at full pull.
                float t2 = (u * (0.03f + k * 0.03f) + p * 0.137f) % 1f;         // 0 바깥 → 1 핵
                double rin = FlyingSaucerBoss.GRAVITY_PULL_RADIUS * (1.0 - t2);
                Vec3 from = c.add(dir.scale(rin));
                // Each streak is at most 2.2 long and is cut at the core radius; once `rin` is
                // inside the core, both ends sit at `core`.
                Vec3 to = c.add(dir.scale(Math.max(core, rin - 2.2)));   // 핵 표면 안으로는 들어가지 않는다
                // 핵에 가까울수록 밝아진다.
                VfxShapes.ribbon(vc, pose, from, to, 0.07, 0.72f, 0.45f, 1.0f, 0.6f * t2 * openW);
            }
            // 지면 필드의 깜빡임 — k 가 클수록 빨라진다.
            float swirl = 0.6f + 0.4f * Mth.sin(u * (0.4f + k * 1.8f));
            // The radius breathes by ±4% around the pull radius.
            VfxShapes.dashedRing(vc, pose, ground.add(0, 0.06, 0), FlyingSaucerBoss.GRAVITY_PULL_RADIUS * (1 - 0.04 * Mth.sin(u * 0.3f)),
                    0.14, 24, -u * 0.04, 0.65f, 0.35f, 1.0f, 0.45f * openW);
            VfxShapes.flatRing(vc, pose, ground.add(0, 0.07, 0), 7.0, 0.22, 48, 0, 1.0f, 0.30f, 0.80f,
                    (0.35f + 0.5f * k) * openW * swirl);
            VfxShapes.disc(vc, pose, ground.add(0, 0.05, 0), 7.0 * k, 40, 0.6f, 0.2f, 0.9f, 0.2f * openW);
            VfxShapes.wall(vc, pose, ground.add(0, 0.05, 0), 7.0, 0.5 + 1.0 * k, 48, 1.0f, 0.3f, 0.8f, 0.25f * k * swirl);
            // 핵에서 지면까지 내려가는 기둥.
            VfxShapes.cylinder(vc, pose, c, DOWN, Math.max(0, c.y - ground.y), 0.08 + 0.12 * k, 0.7f, 0.4f, 1.0f, 0.35f * openW);
        } else {                                          // 해방 — 쇼크웨이브
            float local = u - FlyingSaucerBoss.GRAVITY_COLLAPSE_TICK;
            // `ringWaveT` runs from 0 to 1 over the aftermath and is held at 1 afterwards.
            float ringWaveT = Mth.clamp(local / FlyingSaucerBoss.GRAVITY_AFTERMATH_TICKS, 0, 1);
            // Squaring makes the fade fast early; at `ringWaveT` = 0.5 the alpha factor is already
            // 0.25.
            float burstT = (1 - ringWaveT) * (1 - ringWaveT);
            double R = FlyingSaucerBoss.GRAVITY_COLLAPSE_RADIUS;
            VfxShapes.sphere(vc, pose, c, 1.6 * (1 - ringWaveT) + 0.2, 8, 14, 1, 1, 1, 0.95f * burstT);  // 흰 섬광이 안으로 오므라든다
            // The square root front-loads expansion; at `ringWaveT` = 0.25 the radius is 0.7R, and
            // at 1 it is 1.15R.
            VfxShapes.sphere(vc, pose, c, R * (0.25 + 0.9 * Math.sqrt(ringWaveT)), 10, 20, 0.75f, 0.45f, 1.0f, 0.45f * burstT); // 보라 구가 동시에 팽창
            VfxShapes.axisRing(vc, pose, c, UP, R * (0.4 + 1.6 * ringWaveT), 0.6 * (1 - ringWaveT) + 0.1,
                    64, 0, 0.85f, 0.6f, 1.0f, 0.9f * burstT);     // 수평으로 퍼지는 폭발 링
            Vec3 g2 = ground.add(0, 0.06, 0);
            // 지면 반응: 링과 벽이 밖으로 퍼진다
            VfxShapes.flatRing(vc, pose, g2, R * (0.5 + 1.5 * ringWaveT), 0.50 * (1 - ringWaveT) + 0.12, 64, 0, 0.80f, 0.40f, 1.0f, 0.85f * burstT);
            VfxShapes.wall(vc, pose, g2, R * (0.5 + 1.5 * ringWaveT), 2.2 * (1 - ringWaveT) + 0.2, 64, 0.7f, 0.35f, 1.0f, 0.5f * burstT);
            VfxShapes.disc(vc, pose, g2, R * (1.0 + ringWaveT * 0.4), 40, 1, 0.85f, 1, 0.4f * burstT);
        }
    }

    private static void renderHaloSweep(VertexConsumer vc, Matrix4f pose, FlyingSaucerBoss saucer,
                                        Vec3 laser, Vec3 midAir, Vec3 p, float u) {
        float red = 1.0f, green = 0.28f, blue = 0.62f;
        Vec3 ring = laser.add(0, 0.9, 0);                                     // 6줄기의 근원 높이
        Vec3 ringMid = midAir.subtract(p);                                   // 6줄기 지면 궤적의 중심(로컬 좌표)

        // The charge is complete once `u` reaches HALO_CHARGE_TICKS; `a` then stays at 1 through
        // firing and aftermath.
        float a = Mth.clamp(u / FlyingSaucerBoss.HALO_CHARGE_TICKS, 0, 1);                                 // 차지 진행도
        float fire = u - FlyingSaucerBoss.HALO_CHARGE_TICKS;                                               // 발사 시작 후 경과 틱
        // The `a` × 1.4 factor saturates at about 71% of the charge, so the outer rim is at full
        // strength before the core ring.
        VfxShapes.flatRing(vc, pose, ring, FlyingSaucerBoss.HALO_RIM_RADIUS, 0.35, 64, u * 0.05, red, green, blue, 0.75f * Math.min(1, a * 1.4f) * (0.8f + 0.2f * Mth.sin(u * 0.9f)));
        // 축적 코어 — 레이저가 나올 고리를 표시
        VfxShapes.flatRing(vc, pose, ring.add(0, 0.02, 0), FlyingSaucerBoss.HALO_RIM_RADIUS, 0.10, 64, 0, 1.0f, 0.9f, 0.95f, 0.80f * a);

        if (fire < 0) {                                   // === 차지 === 지면에 깔리는 예고 궤적
            for (int i = 0; i < FlyingSaucerBoss.HALO_BEAMS; i++) {
                // Fire time 0 places each charge marker where its beam will start sweeping.
                double phi0 = FlyingSaucerBoss.haloAngle(0, i);
                Vec3 rim = ring.add(Math.cos(phi0) * FlyingSaucerBoss.HALO_RIM_RADIUS, 0, Math.sin(phi0) * FlyingSaucerBoss.HALO_RIM_RADIUS);
                VfxShapes.sphere(vc, pose, rim, 0.2 + 0.3 * a, 6, 10, 1.0f, 0.85f, 0.95f, 0.85f * a);
                Vec3 prev = null;
                for (int s = 0; s <= 20; s++) {                 // 머리 → 꼬리, 지면을 따라 전개
                    // Samples parameters 0, 4, …, 80 of `haloGroundPoint`, the same parameter that
                    // receives fire time below, so the trail previews the beam's future ground
                    // track.
                    float d = s * 80 / 20f;
                    Vec3 g = FlyingSaucerBoss.haloGroundPoint(ringMid, d, i).add(0, 0.06, 0);
                    // A segment is drawn only once `s` ≤ 20·a, so the trail unrolls with the
                    // charge; at a = 0.5 it reaches `s` = 10.
                    if (prev != null && s <= 20 * a) VfxShapes.ribbon(vc, pose, prev, g, 0.12, red, green, blue, 0.35f * a);
                    prev = g;
                }
                Vec3 head = FlyingSaucerBoss.haloGroundPoint(ringMid, 0, i);
                VfxShapes.ribbon(vc, pose, rim, head, 0.05, red, green, blue, 0.3f * a * (0.8f + 0.2f * Mth.sin(u * 0.9f)));
            }
            VfxShapes.dashedRing(vc, pose, ringMid.add(0, 0.07, 0), 22.0, 0.16, 36, u * 0.02, red, green, blue, 0.4f * a);
        } else if (fire < FlyingSaucerBoss.HALO_FIRE_TICKS) {                          // === 시전 === 회전하는 레이저 6줄기
            float warm = Mth.clamp(fire / 3f, 0, 1);
            // `power` ramps up over the first 3 ticks and down over the last 6; at `fire` = 1.5 it
            // is 0.5.
            float cool = Mth.clamp((FlyingSaucerBoss.HALO_FIRE_TICKS - fire) / 6f, 0, 1);
            float power = Math.min(warm, cool);
            float core = 1.0f + 0.1f * Mth.sin(u * 1.4f);
            for (int i = 0; i < FlyingSaucerBoss.HALO_BEAMS; i++) {
                double phi = FlyingSaucerBoss.haloAngle(fire, i);
                Vec3 rim = ring.add(Math.cos(phi) * FlyingSaucerBoss.HALO_RIM_RADIUS, 0, Math.sin(phi) * FlyingSaucerBoss.HALO_RIM_RADIUS);
                // The beam end is grounded from the world-space `midAir`, then localized and
                // lifted 0.05 to avoid clashing with the terrain surface.
                Vec3 ground = saucer.snapToGround(FlyingSaucerBoss.haloGroundPoint(midAir, fire, i), 6.0, 10).subtract(p)
                        .add(0, 0.05, 0);
                // 레이저 본체: 바깥 오라 · 고온 코어 · 근원 구 · 착탄 원판과 링
                VfxShapes.tube(vc, pose, rim, ground, 0.50 * power * core, 0.75 * power * core, 10, red, green, blue, 0.30f * power, 0.45f * power);
                VfxShapes.tube(vc, pose, rim, ground, 0.16 * power, 0.24 * power, 8, 1.0f, 0.88f, 0.95f, 0.95f * power, 0.95f * power);
                VfxShapes.sphere(vc, pose, rim, 0.45 * power * core, 6, 10, 1.0f, 0.7f, 0.85f, 0.8f * power);
                VfxShapes.disc(vc, pose, ground, 1.3 * core * power, 24, red, green, blue, 0.55f * power);
                VfxShapes.flatRing(vc, pose, ground.add(0, 0.01, 0), 1.8 * core * power, 0.35, 32, u * 0.08, 1.0f, 0.75f, 0.85f, 0.75f * power);
                // 착탄 지점의 벽면
                VfxShapes.wall(vc, pose, ground, 1.1 * power, 1.4 * power * core, 24, red, green, blue, 0.45f * power);
                // 회전 잔흔 — 지나온 궤적이 1.5틱 간격 12구간의 호로 남아 옅어진다
                for (int k = 1; k <= 12; k++) {
                    float ua = fire - k * 1.5f;
                    // This stops the trail at the start of firing, so early frames show fewer than
                    // 12 arcs.
                    if (ua < 0) break;
                    // Fade runs from 11/12 for the newest arc down to 0 for the twelfth.
                    float f = 1 - k / 12.0f;
                    Vec3 ga = FlyingSaucerBoss.haloGroundPoint(ringMid, ua, i).add(0, 0.05, 0);
                    Vec3 gb = FlyingSaucerBoss.haloGroundPoint(ringMid, ua + 1.5f, i).add(0, 0.05, 0);
                    // Both ends take the current impact height, so the trail lies flat at the
                    // beam's ground level.
                    ga = new Vec3(ga.x, ground.y, ga.z);
                    gb = new Vec3(gb.x, ground.y, gb.z);
                    VfxShapes.ribbon(vc, pose, ga, gb, 1.1 * f + 0.2, 1.0f, 0.42f, 0.18f, 0.5f * f * power);
                }
            }
            // 현재 레이저가 닿는 반경의 링
            VfxShapes.flatRing(vc, pose, ringMid.add(0, 0.07, 0), FlyingSaucerBoss.haloRadius(fire), 0.08, 72, 0, red, green, blue, 0.35f * power);
        } else {                                          // === 여진 === 빔은 사라지고 고리만 잠시 남는다
            // The end ring fades linearly over 8 ticks after firing stops.
            float fade = Mth.clamp(1 - (fire - FlyingSaucerBoss.HALO_FIRE_TICKS) / 8f, 0, 1);
            VfxShapes.flatRing(vc, pose, ringMid.add(0, 0.06, 0), FlyingSaucerBoss.HALO_END_RADIUS, 0.6, 72, 0, red, green, blue, 0.5f * fade);
        }
    }

    private static void renderPlasmaRain(VertexConsumer vc, Matrix4f pose, Vec3 laser, float u) {
        float charge = Mth.clamp(u / FlyingSaucerBoss.PLASMA_CHARGE_TICKS, 0, 1);
        // 발사가 모두 끝난 뒤 8틱에 걸쳐 구체가 사라진다.
        int totalShotTicks = 45;
        float su = u - FlyingSaucerBoss.PLASMA_CHARGE_TICKS;
        // The fade stays 1 until `su` = 45, is 0.5 at 49 and reaches 0 at 53.
        float fade = Mth.clamp((totalShotTicks + 8 - su) / 8f, 0, 1);
        // Taking the minimum makes the orb grow during the charge and shrink after the last shot.
        float k = Math.min(charge, fade);
        float pulse = 0.85f + 0.15f * Mth.sin(u * 1.1f);
        Vec3 o = laser.add(0, -0.4, 0);          // 레이저 원점 바로 아래
        VfxShapes.sphere(vc, pose, o, (0.3 + 0.9 * k) * pulse, 8, 14, 0.3f, 0.9f, 1.0f, 0.4f * k);
        VfxShapes.sphere(vc, pose, o, (0.15 + 0.4 * k) * pulse, 6, 10, 0.9f, 1.0f, 1.0f, 0.9f * k);
        for (int r = 0; r < 3; r++) {
            // Three rings a third of a cycle apart; as `t` rises, each shrinks from radius 3.4 to
            // 0.4 while brightening, then jumps back out.
            float t = (u * 0.06f + r / 3f) % 1f;
            VfxShapes.flatRing(vc, pose, o.add(0, -0.1 * r, 0), 0.4 + 3.0 * (1 - t), 0.1 + 0.1 * (1 - t), 32, u * 0.04, 0.3f, 0.9f, 1.0f, 0.55f * t * k);
        }
        // 발사 구간: 5틱마다 위로 치솟는 섬광 기둥이 3틱 동안 보인다.
        if (!(su < 0) && !(su >= totalShotTicks)) {
            float since = su % 5f;
            if (since < 3f) {
                float flash = 1 - since / 3f;
                // The column starts at 0.2 × 34 = 6.8 tall and reaches full height 34 after 0.96
                // ticks.
                VfxShapes.cylinder(vc, pose, o, UP, 34.0 * Math.min(1f, since / 1.2f + 0.2f),
                        0.45 * flash, 0.4f, 0.95f, 1.0f, 0.6f * flash);
                VfxShapes.cylinder(vc, pose, o, UP, 34.0 * Math.min(1f, since / 1.2f + 0.2f),
                        0.15 * flash, 0.95f, 1.0f, 1.0f, 0.95f * flash);
                VfxShapes.flatRing(vc, pose, o, 1.2 + 2.0 * (1 - flash), 0.3 * flash + 0.05, 32, 0,
                        0.6f, 1.0f, 1.0f, 0.8f * flash);
            }
        }
    }
}
