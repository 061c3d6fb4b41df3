/*
 * Registers client-side renderers for each mod entity type and the sprite-based provider for the
 * scaled explosion particle during mod event bus setup. Several entity types share the generic
 * MechRenderer, told apart only by the name string passed in, while the rest use dedicated
 * renderer classes built through constructor references.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.registry.ModEntities;
import com.hp.mechafauna.registry.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Subscribed on the mod bus and only on the physical client, so these handlers never run on a
 * dedicated server where the renderer classes would be unusable.
 */
@EventBusSubscriber(modid = "mechafauna", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    /**
     * Each call pairs a registry entry, resolved with get() at event time rather than class load,
     * with a factory that receives the renderer provider context; a type left out here would have
     * no renderer.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The lambda is needed instead of a constructor reference because MechRenderer also takes
        // a name string, here "mechanical_wolf", which the factory supplies alongside the context.
        event.registerEntityRenderer(
                ModEntities.MECHANICAL_WOLF.get(),
                context -> new MechRenderer<>(context, "mechanical_wolf")
        );
        event.registerEntityRenderer(
                ModEntities.RIDEABLE_MECHANICAL_WOLF.get(),
                RideableMechanicalWolfRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.MECHANICAL_TANK.get(),
                MechanicalTankRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.MECHANICAL_DRONE.get(),
                context -> new MechRenderer<>(context, "mechanical_drone")
        );
        event.registerEntityRenderer(
                ModEntities.MILITARY_DRONE.get(),
                context -> new MechRenderer<>(context, "military_drone")
        );
        event.registerEntityRenderer(
                ModEntities.MECHANICAL_SPIDER.get(),
                context -> new MechRenderer<>(context, "mechanical_spider")
        );
        event.registerEntityRenderer(
                ModEntities.HEAVY_MECH.get(),
                HeavyMechRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.FLAME_CRAWLER.get(),
                FlameCrawlerRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.PRISM_SENTINEL.get(),
                PrismSentinelRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.FLYING_SAUCER_BOSS.get(),
                FlyingSaucerRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.SAUCER_LASER_STRIKE.get(),
                SaucerLaserStrikeRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.MECH_STRIKE_ZONE.get(),
                MechStrikeZoneRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.MECH_PROJECTILE.get(),
                MechProjectileRenderer::new
        );
        event.registerEntityRenderer(
                ModEntities.PRISM_BEAM.get(),
                PrismBeamRenderer::new
        );
    }

    /**
     * The sprite set form hands the provider constructor the loaded sprites for the particle type,
     * so ScaledExplosionParticle.Provider must accept a sprite set.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(
                ModParticles.SCALED_EXPLOSION.get(),
                ScaledExplosionParticle.Provider::new
        );
    }
}
