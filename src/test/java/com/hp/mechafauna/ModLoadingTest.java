/*
 * Boots the game once in a temporary run directory and then reads the built-in registries and the
 * server-bound network registry directly. It checks that the mod's entity types, items, creative
 * tab, armor material, particle, sound and both payloads are present. It also checks that each
 * name in GameHelpers.LIVING creates a living entity that has attributes and starts at full
 * health.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.GameHelpers.LIVING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.hp.mechafauna.network.DroneControlPayload;
import com.hp.mechafauna.network.FireSupportPayload;
import com.hp.mechafauna.registry.ModItems;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Booting the stand-in game loads the mod: registries, attributes and payloads. */
class ModLoadingTest {
    @TempDir
    Path runDir;

    @Test
    void bootFillsTheRegistriesAndEveryLivingTypeSpawnsWithItsAttributes() {
        Main game = Main.boot(runDir);

        // The 14 counts every entity type in the namespace, living or not, so adding or removing
        // any one of them changes it.
        assertEquals(14, BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("mechafauna")).count());
        ModItems.ITEMS.getEntries().forEach(item -> assertNotNull(BuiltInRegistries.ITEM.get(item.getId())));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id("mechafauna")));
        assertTrue(BuiltInRegistries.ARMOR_MATERIAL.containsKey(id("mech")));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id("scaled_explosion")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("flying_saucer_boss_music")));
        assertNotNull(NetworkRegistry.toServer(DroneControlPayload.TYPE.id()));
        assertNotNull(NetworkRegistry.toServer(FireSupportPayload.TYPE.id()));

        for (String name : LIVING) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(name));
            assertNotNull(DefaultAttributes.getSupplier(type), name);
            // The cast assumes each LIVING name is a living entity type; any other type fails here
            // with a ClassCastException rather than an assertion.
            LivingEntity mob = (LivingEntity) type.create(game.level);
            assertTrue(mob.getMaxHealth() > 0, name);
            assertEquals(mob.getMaxHealth(), mob.getHealth(), name);
            assertNotNull(mob.getAttribute(Attributes.MOVEMENT_SPEED), name);
        }
        // The pattern match turns a non-living result into 0.0, which fails the comparison instead
        // of throwing.
        assertEquals(26.0F, BuiltInRegistries.ENTITY_TYPE.get(id("mechanical_wolf")).create(game.level) instanceof LivingEntity wolf
                ? wolf.getMaxHealth() : 0.0F);
    }

    /**
     * Every lookup key in this test comes from here, all under the "mechafauna" namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mechafauna", path);
    }
}
