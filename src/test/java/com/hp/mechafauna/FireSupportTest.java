/*
 * Drives a freshly booted game through text commands such as key presses, ticks, equipping, anvil
 * and inventory queries, and checks the entity counts, health values and printed strings it
 * reports. Each test boots its own game in the JUnit temporary directory. Shared helpers equip
 * mech armour, press and release the fire-support key, and place AI-less wolves as fixed targets.
 * The tests cover how many supports each armour piece summons, the cooldown of each piece, the
 * laser strike, the drone's escorting, targeting and lifetime, reinforcement-core upgrades and the
 * tooltips.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.GameHelpers.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.SaucerLaserStrike;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;

/** Mech armour fire support by key, the military drone, reinforcement core upgrades and the tooltips. */
class FireSupportTest {
    /**
     * JUnit makes a new empty directory for each test, so no world or config carries over between
     * tests.
     */
    @TempDir
    Path runDir;

    /**
     * The tick after the release is the one the tests inspect, because its output holds the
     * "entities before -> after" count they search for.
     */
    private static String press(Main game) {
        game.run("key fire_support press");
        game.run("key fire_support release");
        return game.run("tick");
    }

    /**
     * The new wolf is found by its exact spawn coordinates, which works only because nothing has
     * moved it yet; if none matches, orElseThrow fails the test. Turning its AI off keeps it in
     * place as a fixed target.
     */
    private static MechanicalWolf wolf(Main game, double x, double z) {
        game.run("summon mechanical_wolf " + x + " 0 " + z);
        MechanicalWolf wolf = all(game, MechanicalWolf.class).stream().filter(w -> w.getX() == x && w.getZ() == z).findFirst().orElseThrow();
        wolf.setNoAi(true);
        return wolf;
    }

    /**
     * Each item name is mapped to its slot word, so "leggings" becomes "equip legs mech_leggings";
     * every piece name matches just one of the replacements.
     */
    private static Main armoured(Path runDir, String... pieces) {
        Main game = Main.boot(runDir);
        for (String piece : pieces) {
            game.run("equip " + piece.replace("chestplate", "chest").replace("leggings", "legs").replace("boots", "feet").replace("helmet", "head") + " mech_" + piece);
        }
        return game;
    }

    @Test
    void theKeySummonsOneSupportPerPieceThenEachWaitsItsCooldown() {
        Main game = armoured(runDir, "helmet", "chestplate", "leggings", "boots");
        // The single entity at the start is the player. The four pieces add six: one drone, one
        // laser strike, two spiders and two prism sentinels, all tied to the player.
        assertTrue(press(game).contains("entities 1 -> 7"));
        assertTrue(all(game, MilitaryDrone.class).get(0).isOwnedBy(game.player));
        assertEquals(1, all(game, SaucerLaserStrike.class).size());
        assertEquals(2, all(game, MechanicalSpider.class).stream().filter(s -> s.isSummonedBy(game.player.getUUID())).count());
        assertEquals(2, all(game, PrismSentinel.class).stream().filter(p -> game.player.getUUID().equals(p.getSupportOwner())).count());
        String inv = game.run("inv");
        // The chestplate's cooldown is half that of the other three pieces.
        for (String cooldown : List.of("helmet: 400", "chestplate: 200", "leggings: 400", "boots: 400")) {
            assertTrue(inv.contains("mech_" + cooldown + " ticks"), inv);
        }
        // A second press on the next tick finds every piece cooling down, so the count stays at
        // seven.
        assertTrue(press(game).contains("entities 7 -> 7"));
        game.run("tick 199");
        // By this press the chestplate's 200 ticks have run out. One entity has gone before the
        // tick and the press adds back only one, so there is still one drone and one strike.
        assertTrue(press(game).contains("entities 6 -> 7"), "only the chestplate is ready again");
        assertEquals(1, all(game, MilitaryDrone.class).size());
        assertEquals(1, all(game, SaucerLaserStrike.class).size());
    }

    @Test
    void withoutMechArmourInItsOwnSlotTheKeyDoesNothing() {
        Main game = Main.boot(runDir);
        // Boots worn on the head do not count, because a piece triggers only from its own slot.
        game.run("equip head mech_boots");
        assertTrue(press(game).contains("entities 1 -> 1"));
    }

    @Test
    void theLaserStrikeHurtsMonstersButNeverPlayers() {
        Main game = armoured(runDir, "chestplate");
        MechanicalWolf wolf = wolf(game, 1, 0);
        press(game);
        game.run("tick 120");
        // The player is still at the full 20 health after 120 ticks, even though the strike is in
        // use beside them.
        assertEquals(20.0F, game.player.getHealth());
        assertTrue(wolf.getHealth() < wolf.getMaxHealth(), "wolf " + wolf.getHealth());
    }

    @Test
    void theLaserStrikeBeamHitsEveryFiveTicksPastTheHurtCooldown() {
        Main game = armoured(runDir, "chestplate");
        game.run("summon flame_crawler 1 0 0");
        FlameCrawler crawler = all(game, FlameCrawler.class).get(0);
        // With no AI, the crawler stays at x 1 under the beam for the whole count.
        crawler.setNoAi(true);
        press(game);
        game.run("tick 40");
        assertEquals(crawler.getMaxHealth() - 24.0F, crawler.getHealth(), game.run("list")); // hits of 8 on ticks 30, 35 and 40
    }

    @Test
    void theDroneEscortsItsOwnerAndEndsAfter400TicksEvenAcrossAReload() {
        Main game = armoured(runDir, "helmet");
        press(game);
        // The player moves 12 blocks away, so the drone has a gap it must close.
        game.run("tp 12 0 0");
        MilitaryDrone drone = all(game, MilitaryDrone.class).get(0);
        double before = drone.distanceTo(game.player);
        game.run("tick 40");
        assertTrue(drone.distanceTo(game.player) < before - 3, "escorts: " + drone.distanceTo(game.player));
        // Moving 50 blocks away goes past the 32-block limit, so after a single tick the drone
        // must be within 2 blocks of the player.
        game.run("tp 12 0 50");
        game.run("tick");
        assertTrue(drone.distanceTo(game.player) < 2, "recalled beyond 32 blocks");
        game.run("reload");
        // The ticks so far add up to 1 + 40 + 1 + 358 = 400, and the drone is still there. The
        // next tick removes it, which shows its remaining lifetime survived the reload.
        game.run("tick 358");
        assertEquals(1, all(game, MilitaryDrone.class).size());
        game.run("tick");
        assertEquals(0, all(game, MilitaryDrone.class).size());
    }

    @Test
    void theDroneGuardsWhoHurtTheOwnerThenTheOwnersTargetThenTheNearest() {
        Main game = armoured(runDir, "helmet");
        MechanicalWolf nearest = wolf(game, 5, 0);
        MechanicalWolf attacker = wolf(game, 10, 0);
        // There are three wolves: the nearest at 5 blocks, one at 10 that will hurt the player,
        // and one at -10 that the player will hit.
        MechanicalWolf hitByOwner = wolf(game, -10, 0);
        press(game);
        MilitaryDrone drone = all(game, MilitaryDrone.class).get(0);
        game.run("tick 2");
        assertSame(nearest, drone.getTarget());
        hitByOwner.hurt(game.level.damageSources().playerAttack(game.player), 1);
        game.player.hurt(game.level.damageSources().mobAttack(attacker), 1);
        // After the player is hurt by the wolf at x 10, the drone switches from the nearest wolf
        // to that attacker. Each discard then moves it one step down the order: first the wolf the
        // player hit, then the nearest wolf.
        game.run("tick 11");
        assertSame(attacker, drone.getTarget());
        attacker.discard();
        game.run("tick 2");
        assertSame(hitByOwner, drone.getTarget());
        hitByOwner.discard();
        game.run("tick 2");
        assertSame(nearest, drone.getTarget());
    }

    @Test
    void theDroneFiresThroughItsOwnerWithoutHurtingThem() {
        Main game = armoured(runDir, "helmet");
        // The wolf sits 6 blocks off along z. After 60 ticks it must have lost more than 2 health
        // while the player has lost none.
        MechanicalWolf wolf = wolf(game, 0, -6);
        press(game);
        game.run("tick 60");
        assertTrue(wolf.getHealth() < wolf.getMaxHealth() - 2, "wolf " + wolf.getHealth());
        assertEquals(20.0F, game.player.getHealth());
    }

    @Test
    void theDroneSparesTheOwnersWeaponizedDroneAndShootsTheHostileMech() {
        Main game = armoured(runDir, "helmet");
        game.run("give weaponized_drone");
        // Using the weaponized drone item releases a drone owned by the player. It must end the
        // 100 ticks at full health while the hostile wolf is hurt.
        game.run("use");
        MechanicalDrone own = all(game, MechanicalDrone.class).get(0);
        MechanicalWolf wolf = wolf(game, 6, 6);
        press(game);
        game.run("tick 100");
        assertEquals(own.getMaxHealth(), own.getHealth());
        assertTrue(wolf.getHealth() < wolf.getMaxHealth(), "wolf " + wolf.getHealth());
    }

    @Test
    void theCoreUpgradesArmourOnceHalvingItsCooldownAndTheGunsBullets() {
        Main game = armoured(runDir, "helmet");
        // The anvil tags the helmet for 5 levels and one core. The next line gets no output
        // because the helmet is already tagged. Scrap is not mech armour, and scrap is not a core,
        // so both of those pairings fail.
        assertTrue(game.run("anvil mech_helmet reinforcement_core").contains("{mechafauna_reinforced_armor_cooldown:true}, cost 5, material cost 1"));
        assertTrue(game.run("anvil mech_helmet reinforcement_core").contains("no output"));
        assertTrue(game.run("anvil mechanical_scrap reinforcement_core").contains("no output"));
        assertTrue(game.run("anvil mech_boots mechanical_scrap").contains("no output"));
        press(game);
        // The reinforced helmet's cooldown is 200 ticks, half its plain 400.
        assertTrue(game.run("inv").contains("mech_helmet: 200 ticks"));

        assertTrue(game.run("anvil heavy_mech_machine_gun reinforcement_core").contains("{mechafauna_reinforced_bullet_damage:true}, cost 5"));
        assertTrue(game.run("anvil heavy_mech_machine_gun reinforcement_core").contains("no output"));
    }

    @Test
    void reinforcedBulletsLandPastTheHurtCooldownWherePlainOnesStop() {
        Main game = Main.boot(runDir);
        // Yaw 180 faces negative z, where the plain wolf stands 5 blocks away. Pitch 12 tilts the
        // aim slightly down.
        game.run("look 180 12");
        MechanicalWolf plain = wolf(game, 0, -5);
        game.run("give heavy_mech_machine_gun");
        game.run("use 1");
        game.run("tick 10");
        // Over ten ticks, the plain rounds do exactly 4 damage. The reinforced gun has to do more
        // than that to a fresh wolf placed at positive z, which yaw 0 faces.
        assertEquals(4.0F, plain.getMaxHealth() - plain.getHealth());
        game.run("look 0 12");
        MechanicalWolf reinforced = wolf(game, 0, 5);
        game.run("anvil heavy_mech_machine_gun reinforcement_core");
        game.run("use 1");
        game.run("tick 10");
        assertTrue(reinforced.getMaxHealth() - reinforced.getHealth() > 4.0F, "reinforced " + reinforced.getHealth());
    }

    @Test
    void tooltipsNameTheKeyAndShowUpgrades() {
        Main game = Main.boot(runDir);
        String plain = game.run("tooltip mech_leggings");
        assertTrue(plain.contains("Fire support (X)"), plain);
        // Before any upgrade, the tooltip names the key but has no reinforced line.
        assertFalse(plain.contains("Reinforced"));
        game.run("anvil mech_leggings reinforcement_core");
        assertTrue(game.run("tooltip mech_leggings").contains("Reinforced: fire support cooldown halved"));
        game.run("anvil heavy_mech_machine_gun reinforcement_core");
        assertTrue(game.run("tooltip heavy_mech_machine_gun").contains("Reinforced: rounds ignore hit immunity"));
    }
}
