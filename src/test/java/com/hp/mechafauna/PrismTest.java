/*
 * Checks the prism sentinel's laser, its sweep and its hold while recharging, the prisms called in
 * by the mech boots, and the prism core's beam. Each test boots a fresh game, summons entities by
 * command and finds them with GameHelpers.all. Damage timing comes from hitTicks, which compares
 * the victim's health before and after each single tick.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.GameHelpers.all;
import static com.hp.mechafauna.GameHelpers.fireTicks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismBeam;
import com.hp.mechafauna.entity.PrismSentinel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.LivingEntity;

/** The prism sentinel (laser, sweep, fire support) and the prism core item with its beam. */
class PrismTest {
    @TempDir
    Path runDir;

    @Test
    void sentinelFliesInWithinLaserRangeChargesAndBurnsThePlayer() {
        Main game = Main.boot(runDir);
        game.run("summon prism_sentinel 30 4 0");
        PrismSentinel sentinel = all(game, PrismSentinel.class).get(0);
        // Allows up to 200 ticks for the sentinel to close in and begin an action. It must then
        // stand 20 to 24 blocks away, with charge power above zero but not yet firing.
        for (int i = 0; i < 200 && !sentinel.isPerformingAction(); i++) game.tick();
        assertTrue(sentinel.distanceTo(game.player) <= 24.0 && sentinel.distanceTo(game.player) > 20.0, game.run("list"));
        assertFalse(sentinel.isLaserFiring());
        assertTrue(sentinel.getLaserChargePower(0.0F) > 0.0F);
        // Within 150 more ticks the charged laser must hurt the player and set them on fire.
        for (int i = 0; i < 150 && game.player.getHealth() == 20.0F; i++) game.tick();
        assertTrue(game.player.getHealth() < 20.0F && fireTicks(game.player) > 0, game.run("list"));
    }

    @Test
    void sentinelWaitingForItsRechargeFliesToAboutElevenBlocksAndHolds() {
        Main game = Main.boot(runDir);
        game.run("summon prism_sentinel 30 0 0");
        PrismSentinel sentinel = all(game, PrismSentinel.class).get(0);
        sentinel.setTarget(game.player);
        sentinel.beginAction("laser", game.player);
        sentinel.cancelAction(); // an attack was spent: the shared recharge runs
        // After 130 ticks of recharge the sentinel holds about 10.5 blocks away, give or take a
        // block. Over the next 40 ticks it moves less than 0.1 and starts no action.
        game.run("tick 130");
        double held = sentinel.distanceTo(game.player);
        assertEquals(10.5, held, 1.0);
        game.run("tick 40");
        assertEquals(held, sentinel.distanceTo(game.player), 0.1);
        assertFalse(sentinel.isPerformingAction());
    }

    @Test
    void focusedLaserHurtsEveryTenTicks() {
        Main game = Main.boot(runDir);
        game.run("summon prism_sentinel 8 0 0");
        PrismSentinel sentinel = all(game, PrismSentinel.class).get(0);
        sentinel.setYBodyRot(90.0F); // facing the player
        sentinel.setTarget(game.player);
        sentinel.beginAction("laser", game.player);
        // Every loss of at least 2 health in 80 ticks counts as a hit, and at least five hits must
        // come exactly 10 ticks apart, for example at ticks 3, 13, 23, 33 and 43.
        List<Integer> hits = hitTicks(game, game.player, 2.0F, 80);
        assertTrue(hits.size() >= 5, hits.toString());
        for (int i = 1; i < hits.size(); i++) assertEquals(10, hits.get(i) - hits.get(i - 1), hits.toString());
    }

    @Test
    void sweepTurnsTwiceAndHurtsAVictimOncePerTurn() {
        Main game = Main.boot(runDir);
        game.run("summon prism_sentinel 6 0 0");
        PrismSentinel sentinel = all(game, PrismSentinel.class).get(0);
        sentinel.setTarget(game.player);
        sentinel.beginAction("laser_sweep", game.player);
        // Only losses of at least 8 count here, so exactly two hits in 145 ticks, at least 50
        // apart, means one hit per turn.
        List<Integer> hits = hitTicks(game, game.player, 8.0F, 145);
        assertEquals(2, hits.size(), hits.toString());
        assertTrue(hits.get(1) - hits.get(0) >= 50, hits.toString());
        assertTrue(fireTicks(game.player) > 0);
    }

    @Test
    void supportPrismsFromTheBootsLaserTheNearestEnemyAndLeaveAfterTheirTime() {
        Main game = Main.boot(runDir);
        game.run("gamemode creative");
        game.run("equip head mech_helmet");
        game.run("equip feet mech_boots");
        game.run("summon mechanical_wolf 12 0 0");
        // At sqrt(28² + 28²) ≈ 39.6 blocks, this wolf is farther away than the 32-block limit.
        game.run("summon mechanical_wolf -28 0 -28"); // inside the search box, beyond 32 blocks
        game.run("summon rideable_mechanical_wolf 4 0 4"); // not an Enemy
        game.run("key fire_support press");
        game.tick();
        game.run("key fire_support release");
        List<PrismSentinel> prisms = all(game, PrismSentinel.class);
        assertEquals(2, prisms.size());
        MechanicalWolf near = all(game, MechanicalWolf.class).stream().filter(w -> w.getX() > 0).findFirst().orElseThrow();
        assertEquals(1, all(game, MilitaryDrone.class).size()); // the helmet's summon
        // This takes every living entity except the near wolf at this moment, including the
        // player, the far wolf, the rideable wolf, the prisms and the drone. None of them may ever
        // become a prism's target; entities spawned later are not in the list.
        List<LivingEntity> wrong = all(game, LivingEntity.class).stream().filter(e -> e != near).toList();
        boolean targeted = false;
        // After the press tick and these 398 ticks both prisms remain, and two ticks later both
        // are gone, which bounds their lifetime.
        for (int i = 0; i < 398; i++) {
            game.tick();
            for (PrismSentinel prism : prisms) {
                assertFalse(wrong.contains(prism.getTarget()), i + ": " + game.run("list"));
                targeted |= prism.getTarget() == near;
            }
        }
        assertTrue(targeted && near.getHealth() < near.getMaxHealth(), game.run("list"));
        assertEquals(2, all(game, PrismSentinel.class).size());
        game.run("tick 2");
        assertEquals(0, all(game, PrismSentinel.class).size());
    }

    @Test
    void prismCoreBeamBurnsWhatItCrossesThenTheCoreCoolsDown() {
        Main game = Main.boot(runDir);
        game.run("give prism_core");
        game.run("look 0 5");
        game.run("summon mechanical_wolf 0 0 4");
        game.run("summon mechanical_wolf 0 0 8");
        List<MechanicalWolf> wolves = all(game, MechanicalWolf.class);
        // Looking 5 degrees down at wolves 4 and 8 blocks ahead, a 40-tick use consumes, releases
        // and spawns a beam whose length must stay under 24.
        String out = game.run("use 40");
        assertTrue(out.contains("CONSUME") && out.contains("released, new: #") && out.contains("mechafauna:prism_beam"), out);
        PrismBeam beam = all(game, PrismBeam.class).get(0);
        assertTrue(beam.getBeamLength() < 24.0F);
        for (MechanicalWolf wolf : wolves) assertTrue(wolf.getHealth() < wolf.getMaxHealth() && fireTicks(wolf) > 0);
        assertTrue(wolves.get(0).isDeadOrDying(), game.run("list")); // all 8 hits of 4 land, past the hurt cooldown
        assertTrue(game.run("inv").contains("cooldown mechafauna:prism_core: 100 ticks"));
        game.run("tick 3");
        assertEquals(0, all(game, PrismBeam.class).size());
    }

    @Test
    void prismCoreOnCooldownDoesNothingUntilTheCooldownEnds() {
        Main game = Main.boot(runDir);
        game.run("give prism_core");
        game.run("use");
        game.run("tick 3");
        game.run("summon mechanical_wolf 0 0 3");
        MechanicalWolf wolf = all(game, MechanicalWolf.class).get(0);
        // Starting from the first use, 3 and then 90 ticks still fall within the 100-tick
        // cooldown, so the use fails without holding and the wolf stays unhurt. After 10 more
        // ticks the cooldown is over and a new beam is created.
        game.run("tick 90");
        String out = game.run("use 5");
        assertTrue(out.contains("FAIL") && !out.contains("held"), out);
        assertEquals(0, all(game, PrismBeam.class).size());
        assertEquals(wolf.getMaxHealth(), wolf.getHealth());
        game.run("tick 10");
        assertTrue(game.run("use 5").contains("new: #"));
    }

    @Test
    void prismCoreBeamStopsAtTheGround() {
        Main game = Main.boot(runDir);
        game.run("give prism_core");
        game.run("look 0 30");
        game.run("summon mechanical_wolf 0 -5.5 11"); // under the ground, on the line the beam would follow
        MechanicalWolf buried = all(game, MechanicalWolf.class).get(0);
        game.run("use 20");
        assertEquals(buried.getMaxHealth(), buried.getHealth());
        // The beam ends where it meets the ground, about 2.41 blocks out, so the buried wolf
        // farther along the same line is never reached.
        assertEquals(2.41, all(game, PrismBeam.class).get(0).getBeamLength(), 0.05);
    }

    /** Ticks on which the victim lost at least {@code damage} health. */
    private static List<Integer> hitTicks(Main game, LivingEntity victim, float damage, int ticks) {
        // Ticks are counted from 1, and health is compared only around each single tick, so damage
        // spread over several ticks, each below the threshold, is never recorded.
        List<Integer> hits = new ArrayList<>();
        for (int i = 1; i <= ticks; i++) {
            float before = victim.getHealth();
            game.tick();
            if (before - victim.getHealth() >= damage) hits.add(i);
        }
        return hits;
    }
}
