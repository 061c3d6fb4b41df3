/*
 * Boots a fresh game for each test and drives the hostile mechs against the player or against each
 * other, checking on which ticks damage lands, how much, and whether the target is set burning.
 * Attacks are timed from the moment an entity starts performing its action, using a tick helper
 * that counts the ticks until a condition holds. The tests cover the wolf's bite timing and
 * cooldown, the spider's priming and death blast, the flame crawler's pulses, ray and fuse, the
 * unowned drone's burst and idle hover, and how mechs take fall and explosion damage.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.GameHelpers.all;
import static com.hp.mechafauna.GameHelpers.fireTicks;
import static com.hp.mechafauna.GameHelpers.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.entity.AnimatedHostileMob;
import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.MechanicalSpider;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.LivingEntity;

/** Mechanical wolf, spider, flame crawler, unowned drone, and the mechanical damage rules. */
class HostileMechsTest {
    @TempDir
    Path runDir;

    /**
     * Each test assigns this game before using the helper.
     */
    private Main game;

    /** Ticks until the condition holds; fails after the limit. Returns the ticks taken. */
    private int tickUntil(BooleanSupplier condition, int limit) {
        // This ticks first and checks after, so the result runs from 1 to the limit, and a
        // condition already true still costs one tick.
        for (int i = 1; i <= limit; i++) {
            game.tick();
            if (condition.getAsBoolean()) {
                return i;
            }
        }
        throw new AssertionError("not reached in " + limit + " ticks");
    }

    @Test
    void wolfBitesOnItsHitTickAndWaitsOutItsCooldown() {
        game = Main.boot(runDir);
        AnimatedHostileMob wolf = summon(game, "mechanical_wolf 4 0 0");
        tickUntil(wolf::isPerformingAction, 100);
        List<Integer> bites = new ArrayList<>();
        float health = game.player.getHealth();
        // Ticks are numbered from 1 after the action starts. Each drop in health is recorded as a
        // bite and must be exactly 5.
        for (int t = 0; t < 90; t++) {
            game.tick();
            if (game.player.getHealth() < health) {
                assertEquals(5.0F, health - game.player.getHealth(), 1.0E-4);
                bites.add(t + 1);
                health = game.player.getHealth();
            }
        }
        assertEquals(8, bites.get(0), "first bite lands on action tick 8: " + bites);
        assertTrue(bites.size() >= 3, "bites " + bites);
        for (int i = 1; i < bites.size(); i++) {
            assertTrue(bites.get(i) - bites.get(i - 1) >= 25, "bite cooldown: " + bites);
        }
    }

    @Test
    void aWolfBiteCutShortBeforeItsHitTickLeavesOnlySixTicksOfCooldown() {
        game = Main.boot(runDir);
        AnimatedHostileMob wolf = summon(game, "mechanical_wolf 2 0 0");
        // Two ticks into the action, still before the bite on tick 8, the player is moved 12
        // blocks away, so the action must stop within 5 ticks. The player then returns beside the
        // wolf.
        tickUntil(wolf::isPerformingAction, 100);
        game.tick();
        game.tick();
        game.run("tp 12 0 0");
        tickUntil(() -> !wolf.isPerformingAction(), 5);
        game.run("tp " + wolf.getX() + " 0 0.5");
        int again = tickUntil(wolf::isPerformingAction, 30);
        // A new action starts within 7 ticks, showing the short 6-tick cooldown. The player is
        // never bitten.
        assertTrue(again <= 7, "restarted after " + again + " ticks");
        assertEquals(20.0F, game.player.getHealth());
    }

    @Test
    void spiderPrimesOnItsSecondLandedBiteAndExplodesAtDeathTick31() {
        game = Main.boot(runDir);
        MechanicalSpider spider = summon(game, "mechanical_spider 2 0 0");
        tickUntil(spider::isDeadOrDying, 200);
        // The spider has died, or been primed, once both bites have landed.
        assertEquals(15.0F, game.player.getHealth(), 1.0E-4, "two bites of 2.5");
        double before = spider.distanceToSqr(game.player);
        tickUntil(() -> spider.deathTime == 30, 40);
        assertTrue(spider.distanceToSqr(game.player) < before, "crawls at its target");
        // Up to death tick 30, the spider crawls closer without hurting anyone. The blast lands on
        // the next tick, and the body is removed at tick 40.
        assertEquals(15.0F, game.player.getHealth(), 1.0E-4);
        game.tick();
        assertTrue(game.player.getHealth() < 15.0F, "blast at tick 31");
        tickUntil(spider::isRemoved, 9);
        assertEquals(40, spider.deathTime);
    }

    @Test
    void flintAndSteelPrimesASpiderOnceAndItsBlastPrimesMechsWithinFiveBlocks() {
        game = Main.boot(runDir);
        // Primed by the player, it crawls from x 60 toward the player at 0 before it blows.
        MechanicalSpider spider = summon(game, "mechanical_spider 60 0 0");
        MechanicalSpider near = summon(game, "mechanical_spider 57 0 0");
        MechanicalSpider far = summon(game, "mechanical_spider 60 0 7");
        FlameCrawler crawler = summon(game, "flame_crawler 57 0 -3");
        game.run("give flint_and_steel");
        assertTrue(game.run("interact " + spider.getId()).contains("CONSUME"));
        // The second interaction does not wear the flint and steel again, so a spider is primed
        // only once.
        game.run("interact " + spider.getId());
        assertEquals(1, game.player.getMainHandItem().getDamageValue());
        assertTrue(spider.isDeadOrDying());
        tickUntil(() -> spider.deathTime == 31, 40);
        // The spider's blast primes the nearby spider and the crawler, but not the spider 7 blocks
        // along z.
        assertTrue(near.isDeadOrDying() && crawler.isDetonationPrimed());
        assertFalse(far.isDeadOrDying());
    }

    @Test
    void flameCrawlerPulsesOnTicks10_20_30AndIgnitesItsTarget() {
        game = Main.boot(runDir);
        FlameCrawler crawler = summon(game, "flame_crawler 3 0 0");
        tickUntil(crawler::isPerformingAction, 100);
        List<Integer> pulses = new ArrayList<>();
        float health = game.player.getHealth();
        for (int t = 1; t <= 48; t++) {
            game.tick();
            if (game.player.getHealth() < health) {
                pulses.add(t);
                health = game.player.getHealth();
            }
        }
        // Within 48 ticks of the action starting, the player loses health only on ticks 10, 20 and
        // 30.
        assertEquals(List.of(10, 20, 30), pulses);
        assertTrue(fireTicks(game.player) > 0);
    }

    @Test
    void theFlameRayHurtsAndIgnitesWhatItReachesBesideTheTarget() {
        game = Main.boot(runDir);
        FlameCrawler crawler = summon(game, "flame_crawler 6 0 0");
        MechanicalSpider inRay = summon(game, "mechanical_spider 2 0 0");
        MechanicalSpider aside = summon(game, "mechanical_spider 2 0 4");
        for (MechanicalSpider spider : List.of(inRay, aside)) {
            spider.setSummonerUUID(game.player.getUUID());
            // With AI off, both spiders stay put: one in the ray's path between the crawler at x 6
            // and the player at 0, the other 4 blocks to the side.
            spider.setNoAi(true);
        }
        tickUntil(crawler::isPerformingAction, 100);
        // The ten ticks reach the first pulse at action tick 10.
        for (int t = 0; t < 10; t++) {
            game.tick();
        }
        assertTrue(inRay.getHealth() < 20.0F && fireTicks(inRay) > 0, "in the ray");
        assertEquals(20.0F, aside.getHealth());
    }

    @Test
    void flintAndSteelLightsTheCrawlersTwentyTickFuse() {
        game = Main.boot(runDir);
        FlameCrawler crawler = summon(game, "flame_crawler 40 0 40");
        LivingEntity wolf = summon(game, "mechanical_wolf 42 0 40");
        game.run("give flint_and_steel");
        game.run("interact " + crawler.getId());
        assertTrue(crawler.isDetonationPrimed());
        assertEquals(1, game.player.getMainHandItem().getDamageValue());
        // The crawler is removed exactly 20 ticks after being lit, and its blast hurts the wolf 2
        // blocks away below its 26 maximum.
        assertEquals(20, tickUntil(crawler::isRemoved, 30));
        assertTrue(wolf.getHealth() < 26.0F, "the blast hurts");
    }

    @Test
    void unownedDroneFiresAFullBurstOfNineCyanLasersThatHurt() {
        game = Main.boot(runDir);
        AnimatedHostileMob drone = summon(game, "mechanical_drone 12 10 0");
        tickUntil(drone::isPerformingAction, 100);
        Set<MechProjectile> lasers = new HashSet<>();
        // A set gathers every projectile seen on each tick until the action ends, so each laser
        // counts once.
        tickUntil(() -> {
            lasers.addAll(all(game, MechProjectile.class));
            return !drone.isPerformingAction();
        }, 40);
        assertEquals(9, lasers.size());
        assertTrue(lasers.stream().allMatch(l -> l.isCyanLaserTracer() && l.getOwner() == drone));
        assertTrue(game.player.getHealth() < 20.0F);
    }

    @Test
    void anIdleDroneSinksToThreeAboveTheGround() {
        game = Main.boot(runDir);
        AnimatedHostileMob drone = summon(game, "mechanical_drone 60 10 60");
        // The drone starts at y 10, far from the player. It must drop to 3 or below without moving
        // along x or z, stay there for 100 ticks and never pick a target.
        tickUntil(() -> drone.getY() <= 3.0, 100);
        assertTrue(drone.getX() == 60.0 && drone.getZ() == 60.0, "sinks straight down");
        for (int t = 0; t < 100; t++) {
            game.tick();
            assertTrue(drone.getY() <= 3.0, "y " + drone.getY());
        }
        assertNull(drone.getTarget());
    }

    @Test
    void mechsTakeNoFallDamageAndFortyPercentOfExplosions() {
        game = Main.boot(runDir);
        LivingEntity wolf = summon(game, "mechanical_wolf 60 20 60");
        game.run("tp 0 20 0");
        tickUntil(() -> wolf.onGround() && game.player.onGround(), 60);
        game.tick();
        // After falling 20 blocks, the wolf is still at its full 26 health.
        assertEquals(26.0F, wolf.getHealth());
        assertTrue(game.player.getHealth() < 20.0F, "the player does take fall damage");
        // An explosion of 10 does only 40%, which is 4. After 20 ticks, a plain hit of 10 lands in
        // full and leaves 12.
        assertTrue(game.run("hurt " + wolf.getId() + " 10 explosion").contains("health 22.00/26.00"));
        for (int t = 0; t < 20; t++) {
            game.tick();
        }
        assertTrue(game.run("hurt " + wolf.getId() + " 10").contains("health 12.00/26.00"));
    }
}
