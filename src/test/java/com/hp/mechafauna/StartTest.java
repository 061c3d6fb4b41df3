/*
 * Boots a game into a fresh temporary run directory for each test and drives it through text
 * commands, checking their output, the player's health and the creative-tab registries. The tests
 * cover spawn eggs and tabs, a mob attacking the player, and entities surviving a reload.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.GameHelpers.LIVING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;

/** The start's own commands: spawn eggs and the creative tabs, a hostile bite, and reload. */
class StartTest {
    @TempDir
    Path runDir;

    @Test
    void everySpawnEggSpawnsItsMobAndTheTabsListTheItems() {
        Main game = Main.boot(runDir);
        // Each mob goes on its own spot 8 blocks further along x. Using the egg on the top face of
        // block (4, -1, 20) puts the first mob at that block's centre, 4.50 0.00 20.50.
        int x = 4;
        for (String name : LIVING) {
            game.run("give " + name + "_spawn_egg");
            String out = game.run("useon " + x + " -1 20 up");
            assertTrue(out.contains("new: #") && out.contains("mechafauna:" + name + " at " + x + ".50 0.00 20.50"), out);
            x += 8;
        }
        CreativeModeTab eggs = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.withDefaultNamespace("spawn_eggs"));
        assertEquals(10, eggs.getDisplayItems().stream().filter(stack -> stack.getItem().toString().endsWith("_spawn_egg")).count());
        CreativeModeTab mod = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("mechafauna", "mechafauna"));
        assertTrue(mod.getDisplayItems().stream().anyMatch(stack -> stack.getItem().toString().equals("mechafauna:heavy_mech_machine_gun")));
    }

    @Test
    void aWolfFourBlocksAwayBitesThePlayer() {
        Main game = Main.boot(runDir);
        game.run("summon mechanical_wolf 4 0 0");
        game.run("tick 60");
        // Sixty ticks give the wolf time to cross the four blocks and bite, so any health below
        // the full 20 passes.
        assertTrue(game.player.getHealth() < 20.0F, "health " + game.player.getHealth());
    }

    @Test
    void reloadKeepsEntitiesAndTheirHealth() {
        Main game = Main.boot(runDir);
        game.run("summon mechanical_tank 10 0 10");
        game.run("summon prism_sentinel -10 3 10");
        for (Entity entity : game.level.getAllEntities()) {
            if (!(entity instanceof net.minecraft.world.entity.player.Player)) {
                game.run("hurt " + entity.getId() + " 5");
            }
        }
        // The target and action parts are cut from the listing, so they may differ after the
        // reload. Everything else, including the health lost to the hurt commands, must match.
        String before = game.run("list").replaceAll(" target #\\d+ \\S+| action \\S+", "");
        game.run("reload");
        String after = game.run("list").replaceAll(" target #\\d+ \\S+| action \\S+", "");
        assertEquals(before, after);
        assertTrue(after.contains("mechafauna:mechanical_tank") && after.contains("mechafauna:prism_sentinel"), after);
    }
}
