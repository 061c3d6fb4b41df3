/*
 * Draws a self-lit, motionless explosion sprite scaled from the options radius. It lives 6 to 9
 * ticks and advances its animation frame with age each tick. Provider builds one per spawn request
 * from a shared sprite set.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.particle.ExplosionParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/** 크기 배율을 준 폭발 입자. {@link ExplosionParticleOptions#radius()} 를 quadSize 로 적용한다. */
public final class ScaledExplosionParticle extends TextureSheetParticle {

    private final SpriteSet sprites;

    private ScaledExplosionParticle(ClientLevel level, double x, double y, double z, float radius, SpriteSet sprites) {
        super(level, x, y, z);
        // `nextInt(4)` yields 0..3, so the lifetime is 6 to 9 ticks.
        this.lifetime = 6 + this.random.nextInt(4);
        // The grey level falls between 0.4 and 1.0, applied equally to all three channels.
        float shade = this.random.nextFloat() * 0.6f + 0.4f; // 무작위 회색 명도
        this.rCol = shade;
        this.gCol = shade;
        this.bCol = shade;
        // The 0.1 floor keeps tiny or negative radii visible.
        this.quadSize = Math.max(0.1f, radius * 2.0f); // 반경 → 지름
        this.sprites = sprites;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public int getLightColor(float partialTick) {
        // The packed light value sets both block and sky light to their maximum of 15.
        return 0xF000F0; // 완전 발광: 주변 밝기와 무관하게 항상 밝게
    }

    @Override
    public void tick() {
        // Copying the current position keeps interpolation from drifting, since the particle is
        // never moved.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The post-increment compares the old age, so the sprite frame is set for ages 1 through
        // `lifetime`.
        if (this.age++ >= this.lifetime) {
            this.remove();
        } else {
            this.setSpriteFromAge(this.sprites);
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_LIT;
    }

    /** {@link ExplosionParticleOptions} 용 클라이언트 팩토리. */
    public static final class Provider implements ParticleProvider<ExplosionParticleOptions> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ExplosionParticleOptions options, ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz) {
            // The velocity arguments are ignored; only the position and the radius are used.
            return new ScaledExplosionParticle(level, x, y, z, options.radius(), this.sprites);
        }
    }
}
