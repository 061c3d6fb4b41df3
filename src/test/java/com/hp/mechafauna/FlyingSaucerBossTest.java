/*
 * Drives the flying saucer boss through a game booted with hand-written server config, using
 * direct hits on its parts and step-by-step ticking. Each boot writes its TOML into a new numbered
 * run directory and raises the player to 1000 health so long fights don't end early. Helpers hit a
 * chosen part, summon AI-less military drones as targets, tick until a condition holds, and disarm
 * the boss by destroying its four weapons and removing the tank that follows. The numbers checked
 * assume the default 300 maximum health with 80 for each weapon. Part 0 is the body: it takes 20%
 * of a hit plus 20% for each lost weapon, and each destroyed weapon costs the body 10% of its
 * maximum.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.GameHelpers.all;
import static com.hp.mechafauna.GameHelpers.fireTicks;
import static com.hp.mechafauna.entity.FlyingSaucerBoss.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hp.mechafauna.entity.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flying saucer boss from spawn to death, through the stand-in game. */
class FlyingSaucerBossTest {
    /**
     * The skill test indexes this array by skill id minus one, so the order must follow the skill
     * ids.
     */
    private static final String[] SKILLS = {"gravity_well", "halo_sweep", "plasma_rain"};
    /**
     * This is the military drone's maximum health, used as the baseline for its losses and for the
     * 4% bonus.
     */
    private static final float DRONE = 22.0F;

    @TempDir
    Path runDir;
    /**
     * The counter gives every boot its own run directory, so tests that boot more than once in a
     * loop never share config or world.
     */
    private int boots;

    /** Boots with these config lines and a sturdy player, so long fights go on. */
    private Main boot(String config) throws Exception {
        // The config goes to run<N>/serverconfig/mechafauna-server.toml, and the game boots from
        // run<N>, two parents up.
        Path file = runDir.resolve("run" + boots++ + "/serverconfig/mechafauna-server.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
        Main game = Main.boot(file.getParent().getParent());
        game.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        game.player.setHealth(1000);
        return game;
    }

    /**
     * Builds one section per skill, with only the named skill enabled. For example, "halo_sweep"
     * gives false, true, false. Passing null enables none, because equals(null) is false for every
     * name.
     */
    private static String onlySkill(String enabled) {
        String config = "";
        for (String skill : SKILLS) {
            config += "[flying_saucer_boss." + skill + "]\nenabled = " + skill.equals(enabled) + "\n";
        }
        return config;
    }

    private static FlyingSaucerBoss saucer(Main game, String at) {
        game.run("summon flying_saucer_boss " + at);
        // Taking the first boss is enough, since each game summons only one.
        return all(game, FlyingSaucerBoss.class).get(0);
    }

    /**
     * all() lists entities in the order they were added, so the last entry is the drone just
     * summoned. With its AI off, it stays where it was placed.
     */
    private static MilitaryDrone drone(Main game, double x, double y, double z) {
        game.run("summon military_drone " + x + " " + y + " " + z);
        List<MilitaryDrone> drones = all(game, MilitaryDrone.class);
        drones.get(drones.size() - 1).setNoAi(true);
        return drones.get(drones.size() - 1);
    }

    /**
     * The condition is checked before each tick, and the loop's update step ticks only after a
     * failed check. The result is the number of ticks run before the condition held, which is 0 if
     * it already held. fail throws, so its return value is never used.
     */
    private static int tickUntil(Main game, int limit, BooleanSupplier done) {
        for (int ticks = 0; ticks < limit; ticks++, game.tick()) {
            if (done.getAsBoolean()) {
                return ticks;
            }
        }
        return fail("not within " + limit + " ticks");
    }

    private static void tick(Main game, int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }

    /** Part 0 is the body, 1..4 the weapons. */
    private static boolean hit(FlyingSaucerBoss saucer, int part, float amount) {
        // Returns whether the part accepted the damage, which is false while the part is destroyed
        // or refusing hits.
        return saucer.getParts()[part].hurt(saucer.damageSources().generic(), amount);
    }

    /** Destroys the four weapons, waits out the tank summon that follows and takes the tank away. */
    private static void disarm(Main game, FlyingSaucerBoss saucer) {
        // 1000 damage is far more than any weapon's health, so each hit destroys one.
        for (int part = 1; part <= 4; part++) {
            hit(saucer, part, 1000);
        }
        tickUntil(game, 100, () -> !all(game, MechanicalTank.class).isEmpty());
        all(game, MechanicalTank.class).forEach(Entity::discard);
        // Waiting until the summon counter is back to 0 ends the summon, so later hits are not
        // refused.
        tickUntil(game, 100, () -> saucer.getSummonTick() == 0);
    }

    @Test
    void spawnTakesHealthAndAttackFromConfigAndShowsTheBossBar() throws Exception {
        Main game = boot("[flying_saucer_boss]\nmaxHealth = 700\nattackDamage = 12.0\n");
        FlyingSaucerBoss saucer = saucer(game, "0 10 20");
        assertEquals(700.0F, saucer.getMaxHealth());
        assertEquals(700.0F, saucer.getHealth());
        assertEquals(12.0, saucer.getAttributeValue(Attributes.ATTACK_DAMAGE));
        for (int weapon = 0; weapon < 4; weapon++) {
            // Weapon health scales with maximum health at 80 per 300, so 700 gives about 186.67
            // for each weapon.
            assertEquals(700.0F * 80 / 300, saucer.getWeaponHealth(weapon), 0.01F);
        }
        assertTrue(game.run("hud").startsWith("boss bar \"Flying Saucer\" 100%"));
    }

    @Test
    void partsTakeTheHitsAndTheBodyShareGrowsAsWeaponsFall() throws Exception {
        Main game = boot("");
        // Creative mode keeps the player from taking damage while the boss is hit directly.
        game.run("gamemode creative");
        FlyingSaucerBoss saucer = saucer(game, "0 10 20");
        // The body takes 20% (+20% a lost weapon); a weapon takes its own hits, and at 0 costs the body 10% of max.
        assertTrue(game.run("hurt " + saucer.getParts()[0].getId() + " 10").contains("took damage"));
        assertEquals(298, saucer.getHealth(), 1e-3);
        // The first 40 stays on the weapon and leaves the body at 298. The second 40 reaches the
        // weapon's 80 and destroys it, which takes 30 from the body (10% of 300).
        assertTrue(hit(saucer, 1, 40));
        assertEquals(298, saucer.getHealth(), 1e-3);
        assertTrue(hit(saucer, 1, 40));
        assertTrue(saucer.isWeaponDestroyed(0));
        assertEquals(268, saucer.getHealth(), 1e-3);
        // A destroyed weapon refuses further hits.
        assertFalse(hit(saucer, 1, 5));
        // Ten ticks pass first, so the next body hit is not blocked by the body's hurt cooldown.
        // With one weapon lost, the body takes 40% of 10, which is 4.
        tick(game, 10);
        hit(saucer, 0, 10);
        assertEquals(264, saucer.getHealth(), 1e-3);
        disarm(game, saucer);
        // 264 - 30 = 234, then the tank threshold holds at 74% (222), then 192.
        assertEquals(192, saucer.getHealth(), 1e-3);
        // With all four weapons gone, the body's share is 20% + 4 × 20% = 100%, so the full 10
        // lands.
        hit(saucer, 0, 10);
        assertEquals(182, saucer.getHealth(), 1e-3);
    }

    @Test
    void eachWeaponFiresAtItsOwnNearestTargetInRange() throws Exception {
        Main game = boot("");
        game.run("tp -20 0 0");
        FlyingSaucerBoss saucer = saucer(game, "0 10 0");
        MilitaryDrone near = drone(game, 20, 0, 0);
        // The far drone is placed 90 blocks out at the boss's height, out of range.
        MilitaryDrone far = drone(game, 90, 10, 0);
        Set<MechProjectile> shots = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            game.tick();
            // A set collects the shots, so the same projectile seen on several ticks counts once.
            all(game, MechProjectile.class).stream().filter(shot -> shot.getOwner() == saucer).forEach(shots::add);
        }
        assertTrue(shots.stream().anyMatch(MechProjectile::isMissile));
        assertTrue(shots.stream().anyMatch(MechProjectile::isLaserTracer));
        // The left weapons take the drone, the right ones the player; the far drone is out of range.
        assertTrue(near.getHealth() < DRONE);
        assertTrue(game.player.getHealth() < 1000);
        assertEquals(DRONE, far.getHealth());
    }

    @Test
    void groundLaserBurnsItsColumnAndSendsShockwaves() throws Exception {
        // All three skills are disabled, and the boss is disarmed, so its weapons add no shots
        // while the laser is measured.
        Main game = boot(onlySkill(null));
        FlyingSaucerBoss saucer = saucer(game, "0 10 0");
        disarm(game, saucer);
        MilitaryDrone drone = drone(game, 8, 0, 0);
        // The tick after the charge ends is the first one with an impact point, and the point lies
        // on the ground at y 0.
        tickUntil(game, 200, () -> saucer.getLaserTick() == LASER_CHARGE_TICKS + 1);
        assertEquals(0.0, saucer.getLaserImpact().y, 1e-6);
        assertTrue(game.player.getHealth() <= 992.0F && fireTicks(game.player) > 0);
        tickUntil(game, 30, () -> drone.getHealth() < DRONE);
        // A wave (6) on a non-player adds 4% of its max health per attack multiplier (6 / 10).
        assertEquals(DRONE - 6.0F - DRONE * 0.04F * 0.6F, drone.getHealth(), 1e-3F);
        // The shockwave alone reaches the drone 8 blocks out, and it does not set the drone
        // burning.
        assertEquals(0, fireTicks(drone));
    }

    @Test
    void eachSkillStrikesAndComesOnlyWhenEnabled() throws Exception {
        for (int skill = SKILL_GRAVITY_WELL; skill <= SKILL_PLASMA_RAIN; skill++) {
            // Each skill runs in a fresh game where it is the only one enabled.
            Main game = boot(onlySkill(SKILLS[skill - 1]));
            FlyingSaucerBoss saucer = saucer(game, "0 10 0");
            disarm(game, saucer);
            tickUntil(game, 300, () -> saucer.getSkillId() != SKILL_NONE);
            assertEquals(skill, saucer.getSkillId());
            Vec3 point = saucer.getSkillPoint();
            if (skill == SKILL_GRAVITY_WELL) {
                // The drone is placed 6 blocks from the well's point and 0.7 below it. The first
                // check confirms it has been pulled within 5 blocks by the tick before the
                // collapse, and the next tick must hurt it.
                MilitaryDrone drone = drone(game, point.x + 6.0, point.y - 0.7, point.z);
                tickUntil(game, 100, () -> saucer.getSkillTick() == GRAVITY_COLLAPSE_TICK - 1);
                assertTrue(drone.getBoundingBox().getCenter().distanceTo(point) < 5.0);
                float before = drone.getHealth();
                game.tick();
                assertTrue(drone.getHealth() < before);
            } else if (skill == SKILL_HALO_SWEEP) {
                Vec3 beam = haloGroundPoint(point, 40, 0);
                MilitaryDrone drone = drone(game, beam.x, beam.y, beam.z);
                tickUntil(game, 100, () -> drone.getHealth() < DRONE);
                assertTrue(fireTicks(drone) > 0);
            } else {
                tickUntil(game, 40, () -> !all(game, MechStrikeZone.class).isEmpty());
                // The strike zone must land within 8.5 blocks of the player, and the player must
                // then lose health.
                assertTrue(all(game, MechStrikeZone.class).get(0).distanceTo(game.player) < 8.5);
                tickUntil(game, 100, () -> game.player.getHealth() < 1000);
            }
            Set<Integer> seen = new HashSet<>();
            for (int i = 0; i < 600; i++) {
                game.tick();
                seen.add(saucer.getSkillId());
            }
            // Over 600 more ticks, the skill id only ever shows none or the enabled skill, so
            // disabled skills never come.
            assertEquals(Set.of(SKILL_NONE, skill), seen);
        }
    }

    @Test
    void rageShortensCooldownsByTheConfiguredSharePerDestroyedWeapon() throws Exception {
        Main game = boot(onlySkill(null) + "[flying_saucer_boss]\ncooldownReductionPerDestroyedWeapon = 0.25\n");
        game.run("gamemode creative");
        FlyingSaucerBoss saucer = saucer(game, "0 10 0");
        hit(saucer, 1, 1000);
        // One destroyed weapon gives 1 − 0.25 = 0.75. Four would give 0, but the factor is clamped
        // at 0.4.
        assertEquals(0.75F, saucer.getRageCooldownFactor(), 1e-6F);
        disarm(game, saucer);
        assertEquals(0.4F, saucer.getRageCooldownFactor(), 1e-6F, "never below 40%");
        game.run("gamemode survival");
        tickUntil(game, 300, () -> saucer.getLaserTick() == 1);
        // The gap is measured from the end of one laser to the start of the next.
        tickUntil(game, 200, () -> saucer.getLaserTick() == 0);
        // The next laser waits 240 x 0.4 = 96 ticks, and a little more to get back over the target.
        int gap = tickUntil(game, 400, () -> saucer.getLaserTick() == 1);
        assertTrue(gap >= 96 && gap < 240, "gap " + gap);
    }

    @Test
    void summonsTankThenHeavyMechForItsTargetWhileTheBeamShieldsIt() throws Exception {
        Main game = boot(onlySkill(null));
        FlyingSaucerBoss saucer = saucer(game, "0 10 20");
        tickUntil(game, 200, () -> saucer.getTarget() == game.player);
        hit(saucer, 0, 1000);
        // 1000 damage on the body would take 200 at its 20% share, but health stops at 222, the
        // 74% threshold of 300.
        assertEquals(222, saucer.getHealth(), 1e-3);
        tickUntil(game, 200, () -> saucer.getSummonTick() > 0);
        assertEquals(SUMMON_TANK, saucer.getSummonKind());
        // While the summon runs, both the body and the weapons refuse hits.
        assertFalse(hit(saucer, 0, 10) || hit(saucer, 2, 10));
        tickUntil(game, 60, () -> !all(game, MechanicalTank.class).isEmpty());
        assertEquals(game.player, all(game, MechanicalTank.class).get(0).getTarget());
        tickUntil(game, 60, () -> saucer.getSummonTick() == 0);
        hit(saucer, 0, 1000);
        // The next big hit is held at 72, the 24% threshold, and that leads to the heavy mech
        // summon.
        assertEquals(72, saucer.getHealth(), 1e-3);
        tickUntil(game, 300, () -> !all(game, HeavyMech.class).isEmpty());
        assertEquals(game.player, all(game, HeavyMech.class).get(0).getTarget());
    }

    @Test
    void deathSequenceEndsWithTheBossRemoved() throws Exception {
        Main game = boot("");
        game.run("gamemode creative");
        FlyingSaucerBoss saucer = saucer(game, "0 10 20");
        CompoundTag summoned = saucer.saveWithoutId(new CompoundTag());
        // Marking both summons as already done, then reloading that save, means no summon starts
        // between the three hits to block them.
        summoned.putBoolean("TankSummoned", true);
        summoned.putBoolean("MechSummoned", true);
        saucer.load(summoned);
        // Three hits: held at 74%, held at 24%, then nothing holds.
        for (int i = 0; i < 3; i++) {
            hit(saucer, 0, 1000);
            tick(game, 10);
        }
        assertTrue(saucer.isDeadOrDying());
        // Thirty ticks have passed between the hits. The boss is still present 85 ticks into the
        // sequence, and it is gone within the next 10, along with its boss bar.
        tick(game, 85);
        assertTrue(all(game, FlyingSaucerBoss.class).contains(saucer));
        tick(game, 10);
        assertTrue(all(game, FlyingSaucerBoss.class).isEmpty());
        assertEquals("no boss bars\n", game.run("hud"));
    }

    @Test
    void hudShowsEachWeaponBarGreyOnceDestroyed() throws Exception {
        Main game = boot("");
        FlyingSaucerBoss saucer = saucer(game, "0 10 20");
        // Weapon 1 is left at half health and weapon 4 is destroyed, so the HUD shows one partial
        // fill and one grey bar.
        hit(saucer, 1, 40);
        hit(saucer, 4, 1000);
        String hud = game.run("hud");
        assertTrue(hud.contains("fill 122,25 to 143,28"));
        // Grey, and no health fill.
        assertTrue(hud.contains("Pod\" at 256.5,19 scale 0.5 #777777\n  fill 259,24 to 303,29 #FF000000\n  fill 260,25 to 302,28 #FF3A1010\n  fill 122,12"));
    }

    @Test
    void musicPlaysOnlyNearALivingSaucer() throws Exception {
        Main game = boot("");
        game.run("gamemode creative");
        FlyingSaucerBoss saucer = saucer(game, "0 10 90");
        assertTrue(game.run("music").startsWith("music: mechafauna:flying_saucer_boss_music"));
        // Moving 100 blocks from the boss switches back to the normal creative music.
        game.run("tp 0 0 -10");
        assertTrue(game.run("music").startsWith("music: minecraft:music.creative"));
        game.run("tp 0 0 0");
        // Back near the boss, a boss at 0 health no longer brings its music.
        saucer.setHealth(0.0F);
        assertTrue(game.run("music").startsWith("music: minecraft:music.creative"));
    }

    @Test
    void percentDamageSparesPlayersAndTheBossAndFollowsTheConfig() throws Exception {
        for (boolean enabled : new boolean[] {true, false}) {
            Main game = boot("[flying_saucer_boss.percent_damage]\nenabled = " + enabled + "\n");
            FlyingSaucerBoss saucer = saucer(game, "0 10 20");
            // The bonus is 4% of max health per attack multiplier (8 / 10).
            assertEquals(enabled ? 8 + DRONE * 0.04F * 0.8F : 8, saucer.withPercentDamage(drone(game, 5, 0, 0), 8), 1e-4F);
            assertEquals(8, saucer.withPercentDamage(game.player, 8));
            assertEquals(8, saucer.withPercentDamage(saucer.getParts()[2], 8));
        }
    }
}
