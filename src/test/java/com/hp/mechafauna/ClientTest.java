/*
 * Drives a headless client through Main.boot and checks the text that the harness commands print.
 * Each test boots its own game in a per-test temporary directory. It issues commands such as
 * summon, give, use, interact and key through run. It then matches substrings or regexes in the
 * output of "render" or "particles". The helper first finds entities, tickUntil advances the game
 * until a condition holds or fails the test, and vertices pulls a vertex count from an entity's
 * render line.
 */
package com.hp.mechafauna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.hp.mechafauna.client.HeavyMechMachineGunClientExtensions;
import com.hp.mechafauna.client.ModKeyMappings;
import com.hp.mechafauna.entity.MechStrikeZone;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.particle.ExplosionParticleOptions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** The client: renderers and their effects, the scaled explosion particle, the key, the gun's arm pose, the drone grip. */
class ClientTest {
    /**
     * The expected arm rotations in radians while gripping a drone. An xRot of -3.142 is about -π,
     * which raises both arms overhead, and the arms mirror each other on zRot (+0.180 and -0.180).
     */
    private static final String GRIP = "right arm xRot -3.142 yRot 0.000 zRot 0.180; left arm xRot -3.142 yRot 0.000 zRot -0.180";

    /**
     * JUnit supplies a fresh directory for each test, so games booted in different tests share no
     * files.
     */
    @TempDir
    Path runDir;

    @Test
    void everyEntityTypeRendersThroughItsRegisteredRenderer() {
        Main game = Main.boot(runDir);
        // Neither mech_strike_zone nor prism_beam is summoned by name below. Waiting for the heavy
        // mech to create a strike zone, and using the prism core, give those entries in the map a
        // chance to be present.
        game.run("summon heavy_mech 0 0 20");
        tickUntil(game, () -> first(game, MechStrikeZone.class) != null, 200);
        game.run("give prism_core");
        game.run("use 3");
        // Each string is "<id> x y z", appended to "summon".
        for (String summon : new String[] {"mechanical_wolf 4 0 8", "rideable_mechanical_wolf -4 0 8", "mechanical_tank 8 0 14",
                "mechanical_drone 0 2 9", "military_drone 2 2 9", "mechanical_spider 3 0 10", "flame_crawler -6 0 10",
                "prism_sentinel -6 0 14", "flying_saucer_boss 0 8 30", "saucer_laser_strike 0 0 12", "mech_projectile 1 1 5"}) {
            game.run("summon " + summon);
        }
        // Output is captured once, with no ticks after the summons, so every entity is rendered
        // where it was placed.
        String render = game.run("render");
        Map<String, String> renderers = Map.ofEntries(Map.entry("mechanical_wolf", "MechRenderer"),
                Map.entry("rideable_mechanical_wolf", "RideableMechanicalWolfRenderer"), Map.entry("mechanical_tank", "MechanicalTankRenderer"),
                Map.entry("mechanical_drone", "MechRenderer"), Map.entry("military_drone", "MechRenderer"),
                Map.entry("mechanical_spider", "MechRenderer"), Map.entry("heavy_mech", "HeavyMechRenderer"),
                Map.entry("flame_crawler", "FlameCrawlerRenderer"), Map.entry("prism_sentinel", "PrismSentinelRenderer"),
                Map.entry("flying_saucer_boss", "FlyingSaucerRenderer"), Map.entry("saucer_laser_strike", "SaucerLaserStrikeRenderer"),
                Map.entry("mech_strike_zone", "MechStrikeZoneRenderer"), Map.entry("mech_projectile", "MechProjectileRenderer"),
                Map.entry("prism_beam", "PrismBeamRenderer"));
        // Matches a line such as "mechafauna:mechanical_tank at 8.00 0.00 14.00:
        // MechanicalTankRenderer: ". The position part excludes ':' and newlines, so the match
        // cannot run into the next entity's line. On failure the message carries the type and the
        // whole render.
        renderers.forEach((type, renderer) -> assertTrue(
                Pattern.compile("mechafauna:" + type + " at [^:\n]*: " + renderer + ": ").matcher(render).find(), type + "\n" + render));
        // MechRenderer's name picks the model; the warning ring and the beam draw.
        for (String type : new String[] {"mechanical_wolf", "mechanical_drone", "military_drone", "mechanical_spider"}) {
            // These four types share MechRenderer, so finding each type's own geo file shows that
            // the model is chosen by entity type.
            assertTrue(render.contains("mechafauna:geo/" + type + ".geo.json"), type);
        }
        assertTrue(vertices(render, first(game, MechStrikeZone.class), "mechafauna_saucer_laser") > 0, render);
        // [1-9]\d* accepts any positive count without a leading zero, so "0 vertices" fails the
        // check.
        assertTrue(Pattern.compile("mechafauna:prism_beam [^\n]*mechafauna_prism_beam [1-9]\\d* vertices").matcher(render).find(), render);
    }

    @Test
    void effectsDrawWhileTheirActionsRunEvenWithTheBodyOutOfView() {
        Main game = Main.boot(runDir);
        // At z -15 the tank's body is outside the view, and its render line reports "not drawn".
        game.run("summon mechanical_tank 0 0 -15");
        MechanicalTank tank = first(game, MechanicalTank.class);
        assertTrue(game.run("render").contains("#" + tank.getId() + " mechafauna:mechanical_tank at 0.00 0.00 -15.00: not drawn"));
        // The tank picks the railgun on its own AI. The test waits up to 100 ticks for the action
        // and for its skill tick to advance past 0.
        tickUntil(game, () -> "railgun".equals(tank.getActiveAction()) && tank.getSkillTick() > 0, 100);
        // The railgun effect is drawn even though the body is not.
        assertTrue(vertices(game.run("render"), tank, "mechafauna_saucer_laser") > 0);

        // A second, independent game on the same run directory checks the sentinel beam the same
        // way.
        Main second = Main.boot(runDir);
        second.run("summon prism_sentinel 12 0 0");
        PrismSentinel sentinel = first(second, PrismSentinel.class);
        assertTrue(second.run("render").contains("mechafauna:prism_sentinel at 12.00 0.00 0.00: not drawn"));
        tickUntil(second, sentinel::isLaserFiring, 200);
        assertTrue(vertices(second.run("render"), sentinel, "mechafauna_prism_beam") > 0);
    }

    @Test
    void aLandingStrikeZoneMakesScaledExplosionParticlesOfTheSentRadius() {
        Main game = Main.boot(runDir);
        game.run("summon heavy_mech 0 0 20");
        tickUntil(game, () -> first(game, MechStrikeZone.class) != null, 200);
        // The expected particle radius is 90% of the zone radius, and the size is twice that. For
        // example, a zone radius of 3 gives a sent radius of 2.7 and a size of 5.40.
        float sent = first(game, MechStrikeZone.class).getRadius() * 0.9F;
        tickUntil(game, () -> game.run("particles").contains("ScaledExplosionParticle"), 200);
        String particles = game.run("particles");
        // The expected text combines the record's toString ("ExplosionParticleOptions[radius=…]")
        // with a size formatted under Locale.ROOT, so the decimal separator is '.' on any default
        // locale.
        assertTrue(particles.contains("ScaledExplosionParticle from mechafauna:scaled_explosion " + new ExplosionParticleOptions(sent)
                + String.format(Locale.ROOT, ", size %.2f", sent * 2.0F)), particles);
        // A radius of zero or less still gives a visible particle.
        game.level.sendParticles(new ExplosionParticleOptions(-1.0F), 0.0, 1.0, 0.0, 1, 0.0, 0.0, 0.0, 0.0);
        // Doubling -1 would give -2.00. The expected 0.10 shows that a non-positive radius falls
        // back to that minimum size.
        assertTrue(game.run("particles").contains("ExplosionParticleOptions[radius=-1.0], size 0.10"));
    }

    @Test
    void theFireSupportKeyMappingIsRegisteredOnX() {
        Main game = Main.boot(runDir);
        // The mapping is looked up by its translation key in the client options.
        KeyMapping mapping = Minecraft.getInstance().options.findMapping("key.mechafauna.fire_support");
        // The options hold the very instance in ModKeyMappings, not an equal copy.
        assertSame(ModKeyMappings.FIRE_SUPPORT, mapping);
        assertEquals("key.categories.mechafauna", mapping.getCategory());
        assertEquals(GLFW.GLFW_KEY_X, mapping.getKey().getValue());
        // Pressing X through the harness must report the mapping as down.
        assertTrue(game.run("key x press").contains("key.mechafauna.fire_support down"));
    }

    @Test
    void theMachineGunPosesBothArmsFromEitherHand() {
        Main game = Main.boot(runDir);
        game.run("give heavy_mech_machine_gun");
        // The pose comes from the item's client extensions. The test expects the custom pose enum
        // value held by ARM_POSE_PARAMETERS.
        HumanoidModel.ArmPose pose = IClientItemExtensions.of(game.player.getMainHandItem())
                .getArmPose(game.player, InteractionHand.MAIN_HAND, game.player.getMainHandItem());
        assertSame(HeavyMechMachineGunClientExtensions.ARM_POSE_PARAMETERS.getValue(), pose);
        assertEquals("MECHAFAUNA_HEAVY_MECH_MACHINE_GUN", pose.name());
        // Because the pose is two-handed, the empty hand's arm is posed as well (see the left-arm
        // rotations below).
        assertTrue(pose.isTwoHanded());
        String render = game.run("render");
        assertTrue(render.contains("arm poses right MECHAFAUNA_HEAVY_MECH_MACHINE_GUN, left EMPTY"), render);
        // Gun in the right hand: right arm at yRot -0.300 and xRot -1.471, left arm at yRot 0.600
        // and xRot -1.671.
        assertTrue(render.contains("right arm xRot -1.471 yRot -0.300 zRot 0.000; left arm xRot -1.671 yRot 0.600 zRot 0.000"), render);

        game.run("equip offhand heavy_mech_machine_gun");
        // The main hand is cleared so that only the off-hand gun decides the pose. The expected
        // rotations are the main-hand ones with the arms swapped and the yRot signs flipped.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        render = game.run("render");
        assertTrue(render.contains("arm poses right EMPTY, left MECHAFAUNA_HEAVY_MECH_MACHINE_GUN"), render);
        assertTrue(render.contains("right arm xRot -1.671 yRot -0.600 zRot 0.000; left arm xRot -1.471 yRot 0.300 zRot 0.000"), render);
    }

    @Test
    void aPlayerRidingTheirOwnDroneGripsItOverhead() {
        Main game = Main.boot(runDir);
        game.run("give weaponized_drone");
        // Using the item places a drone that belongs to this player. Interacting with it then
        // mounts the player.
        game.run("use");
        MechanicalDrone owned = first(game, MechanicalDrone.class);
        game.run("interact " + owned.getId());
        assertSame(owned, game.player.getVehicle());
        assertTrue(game.run("render").contains(GRIP));

        // After dismounting, the overhead grip no longer appears in the render.
        game.player.stopRiding();
        assertFalse(game.run("render").contains(GRIP));
    }

    @Test
    void aDroneOwnedByNobodyGetsNoGrip() {
        Main game = Main.boot(runDir);
        // A summoned drone has no owner.
        game.run("summon mechanical_drone 0 2 3");
        MechanicalDrone drone = first(game, MechanicalDrone.class);
        // Interaction is refused with PASS and does not mount the player.
        assertTrue(game.run("interact " + drone.getId()).endsWith("PASS\n"));
        // Forcing the ride checks that the renderer itself, not just the refused interaction,
        // withholds the grip from unowned drones.
        assertTrue(game.player.startRiding(drone, true));
        String render = game.run("render");
        assertFalse(render.contains("xRot -3.142"), render);
        // The right arm is rendered at xRot -0.628 instead of the overhead grip's -3.142.
        assertTrue(render.contains("right arm xRot -0.628"), render);
    }

    /**
     * Returns the first match in the level's entity iteration order, or null when none exists. The
     * tickUntil conditions rely on that null.
     */
    private static <T extends Entity> T first(Main game, Class<T> type) {
        for (Entity entity : game.level.getAllEntities()) {
            if (type.isInstance(entity)) {
                return type.cast(entity);
            }
        }
        return null;
    }

    /**
     * The condition is checked before each tick, so a condition that already holds costs zero
     * ticks. After max ticks the test fails with the count in its message.
     */
    private static void tickUntil(Main game, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            game.tick();
        }
        assertTrue(done.getAsBoolean(), "not reached in " + max + " ticks");
    }

    /** The vertices the entity's render line shows for that render type. */
    private static int vertices(String render, Entity entity, String renderType) {
        // The lazy [^\n]*? keeps the search on the line that starts with this entity's "#id". It
        // takes the first occurrence of the render type on that line.
        Matcher m = Pattern.compile("#" + entity.getId() + " [^\n]*?" + renderType + " (\\d+) vertices").matcher(render);
        // A missing entry fails the test instead of returning 0.
        assertTrue(m.find(), render);
        return Integer.parseInt(m.group(1));
    }
}
