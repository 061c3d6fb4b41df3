/*
 * Runs the mod's combat action machine, weapon aiming maths, explosion particle codec and
 * explosion helper inside a game that each test boots in its own temporary directory. The combat
 * tests turn off a wolf's own AI and drive a CombatGoal one tick at a time, so durations and
 * cooldowns come out as plain tick counts from ticksUntil. The aiming test builds model-to-world
 * matrices for a tank and a saucer and checks that each barrel line meets one fixed target point.
 */
package com.hp.mechafauna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.entity.ExplosionEffects;
import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.FlyingSaucerWeapon;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.entity.RadialWeaponAim;
import com.hp.mechafauna.entity.WeaponMount;
import com.hp.mechafauna.entity.WeaponPose;
import com.hp.mechafauna.entity.ai.CombatGoal;
import com.hp.mechafauna.particle.ExplosionParticleOptions;
import com.hp.mechafauna.registry.ModParticles;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's own classes: the combat action machine, the aiming maths, the explosion particle and explosions. */
class OwnClassesTest {
    @TempDir
    Path runDir;

    /**
     * Builds the command text "id x y z" for GameHelpers.summon and casts the result, so a wrong
     * class argument fails with a ClassCastException.
     */
    private static <T extends Entity> T summon(Main game, String id, double x, double y, double z, Class<T> type) {
        return type.cast(GameHelpers.summon(game, id + " " + x + " " + y + " " + z));
    }

    /** A wolf without AI of its own, driven one combat tick at a time on the player. */
    private static CombatGoal bitingWolf(Main game, MechanicalWolf wolf) {
        // With its own AI off, only explicit goal.tick calls advance the wolf's actions, so every
        // tick count in these tests is exact.
        wolf.setNoAi(true);
        wolf.setTarget(game.player);
        return new CombatGoal(wolf);
    }

    /**
     * The do-while always runs at least one tick and counts the tick on which the state flips, so
     * an action that ends on the 12th call returns 12. The cap of 200 stops the loop if the state
     * never comes, which turns a failure into a wrong count instead of a hang.
     */
    private static int ticksUntil(CombatGoal goal, MechanicalWolf wolf, boolean performing) {
        int ticks = 0;
        do {
            goal.tick();
            ticks++;
        } while (wolf.isPerformingAction() != performing && ticks < 200);
        return ticks;
    }

    @Test
    void anActionStartsInSightOffCooldownTicksAndEndsAtItsDuration() {
        Main game = Main.boot(runDir);
        // In reach of the player, but with its eyes in the ground: no line of sight.
        MechanicalWolf wolf = summon(game, "mechanical_wolf", 0.5, -1.9, 0.0, MechanicalWolf.class);
        CombatGoal goal = bitingWolf(game, wolf);
        // From inside the ground the wolf is in reach but cannot see the player, so this tick must
        // not start the bite.
        goal.tick();
        assertFalse(wolf.isPerformingAction());
        wolf.setPos(1.5, 0.0, 0.0);
        goal.tick();
        assertEquals("bite", wolf.getActiveAction());
        // The tick that started the bite is not counted here, so the duration equals the number of
        // further goal ticks before the action clears.
        int duration = ticksUntil(goal, wolf, false);
        assertEquals(wolf.getActionDuration("bite"), duration);
        assertTrue(game.player.getHealth() < 20.0F, "the bite's tick hook hurts the player");
        assertNull(wolf.getActiveAction());
        // The ticks spent acting plus the idle ticks before the next bite add up to the cooldown,
        // so the cooldown runs from the start of the action, not from its end.
        assertEquals(wolf.getActionCooldown("bite"), duration + ticksUntil(goal, wolf, true));
    }

    @Test
    void anInterruptedActionTakesItsShorterCooldownOnlyBeforeTheHit() {
        Main game = Main.boot(runDir);
        MechanicalWolf wolf = summon(game, "mechanical_wolf", 1.5, 0.0, 0.0, MechanicalWolf.class);
        CombatGoal goal = bitingWolf(game, wolf);
        for (int stopTick : new int[] {4, 10}) {
            game.player.setPos(0.0, 0.0, 0.0);
            ticksUntil(goal, wolf, true);
            // ticksUntil has already run the starting tick, so this loop adds stopTick - 1 more
            // and leaves the bite stopTick ticks in when the player moves away.
            for (int tick = 1; tick < stopTick; tick++) {
                goal.tick();
            }
            // At six blocks the target is out of the bite's reach, so the next goal tick cancels
            // the action.
            game.player.setPos(6.0, 0.0, 0.0);
            goal.tick();
            assertFalse(wolf.isPerformingAction(), "out of reach at tick " + stopTick);
            game.player.setPos(0.0, 0.0, 0.0);
            // For a stop at 10, the wait is 25 - 10 = 15, because the full cooldown still counts
            // from the start of the action.
            int wait = ticksUntil(goal, wolf, true);
            // Before the hit tick (8) the bite's cooldown drops to 6; after it the full 25 stays.
            assertEquals(stopTick < 8 ? 6 : wolf.getActionCooldown("bite") - stopTick, wait, "stopped at " + stopTick);
            // Lets the new bite finish, so the next round starts from an idle wolf whose cooldown
            // is already running.
            ticksUntil(goal, wolf, false);
        }
    }

    @Test
    void aMobThatMayNotMoveDuringItsActionStandsStill() {
        Main game = Main.boot(runDir);
        FlameCrawler crawler = summon(game, "flame_crawler", 9.6, 0.0, 0.0, FlameCrawler.class);
        // Real game ticks run the crawler's own AI, capped at 400, until it walks into range and
        // begins an action.
        for (int tick = 0; tick < 400 && !crawler.isPerformingAction(); tick++) {
            game.run("tick");
        }
        assertTrue(crawler.isPerformingAction() && crawler.getX() < 9.5, "it walked up and started " + crawler.getX());
        // Only the momentum it walked in with carries it a little further.
        game.run("tick 10");
        // This is the position once momentum has settled; the next 20 ticks must keep it within
        // 1.0E-6 of this point, with navigation finished.
        Vec3 standing = crawler.position();
        game.run("tick 20");
        assertTrue(crawler.isPerformingAction());
        assertEquals(0.0, crawler.position().distanceTo(standing), 1.0E-6);
        assertTrue(crawler.getNavigation().isDone());
    }

    /** The target lies on the barrel's line beyond the muzzle. */
    private static void assertPointsAt(Vec3 barrelStart, Vec3 muzzle, Vec3 target, String what) {
        // Both directions are normalised, so their distance is 0 when they match and 2 when the
        // target lies behind the muzzle; the tolerance only absorbs rounding.
        Vec3 barrel = muzzle.subtract(barrelStart).normalize();
        Vec3 toTarget = target.subtract(muzzle).normalize();
        assertEquals(0.0, barrel.distanceTo(toTarget), 1.0E-4, what + ": barrel " + barrel + ", to target " + toTarget);
    }

    @Test
    void aMountAndASaucerWeaponAimedAtAPointPointTheirMuzzlesAtIt() {
        Main game = Main.boot(runDir);
        Vec3 target = new Vec3(-7.0, 6.0, 9.0);
        MechanicalTank tank = summon(game, "mechanical_tank", 3.0, 0.0, 2.0, MechanicalTank.class);
        tank.yBodyRot = 37.0F;
        WeaponMount cannon = WeaponMount.TANK_CANNON;
        WeaponPose tankPose = WeaponPose.forModel("mechanical_tank");
        // The pose's parent transform starts from the tank's position, body yaw and model scale,
        // and the returned Aim's muzzle method maps a model-space point to a world point.
        WeaponMount.Aim aim = cannon.aim(tankPose.parentTransform(cannon,
                WeaponMount.modelToWorld(tank.position(), tank.yBodyRot, tank.getModelScale()), null, 0.0), target);
        // The way FlameCrawler takes it: the barrel runs along model -Z from the muzzle.
        assertPointsAt(aim.muzzle(cannon.muzzle()), aim.muzzle(cannon.muzzle().add(0.0, 0.0, -1.0)), target, "tank");

        FlyingSaucerBoss saucer = summon(game, "flying_saucer_boss", -2.0, 8.0, -3.0, FlyingSaucerBoss.class);
        saucer.yBodyRot = -120.0F;
        WeaponPose saucerPose = WeaponPose.forModel("flying_saucer_boss");
        Matrix4d model = WeaponMount.modelToWorld(saucer.position(), saucer.yBodyRot, saucer.getModelScale());
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            WeaponMount mount = weapon.mount();
            Matrix4d parent = saucerPose.parentTransform(mount, model, null, 0.0);
            Vec3 muzzle = saucerPose.bonePivot(weapon.muzzleBone(0));
            // The saucer weapons go through RadialWeaponAim instead: aim solves yaw and pitch for
            // the two pivots, transform applies those angles to the parent matrix, and the barrel
            // then runs from the world pitch pivot to the world muzzle.
            RadialWeaponAim.Angles angles = RadialWeaponAim.aim(parent, mount.yawPivot(), mount.pitchPivot(), muzzle, target);
            Matrix4d aimed = RadialWeaponAim.transform(parent, mount.yawPivot(), mount.pitchPivot(),
                    angles.yawDegrees(), angles.pitchDegrees());
            assertPointsAt(WeaponMount.transform(aimed, mount.pitchPivot()), WeaponMount.transform(aimed, muzzle),
                    target, weapon.name());
        }
    }

    @Test
    void explosionParticleOptionsSurviveTheirStreamCodec() {
        Main.boot(runDir);
        ExplosionParticleOptions options = new ExplosionParticleOptions(3.25F);
        assertEquals(ModParticles.SCALED_EXPLOSION.get(), options.getType());
        @SuppressWarnings("unchecked")
        StreamCodec<? super RegistryFriendlyByteBuf, ExplosionParticleOptions> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, ExplosionParticleOptions>) options.getType().streamCodec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, options);
        // The buffer is written and then read back from its start, so the decoded options, with
        // scale 3.25, must equal the originals.
        assertEquals(options, codec.decode(buffer));
    }

    @Test
    void anExplosionHurtsTheLivingInItsRadiusExceptThoseItsCalculatorRefuses() {
        Main game = Main.boot(runDir);
        MechanicalWolf near = summon(game, "mechanical_wolf", 2.0, 0.0, 0.0, MechanicalWolf.class);
        MechanicalWolf refused = summon(game, "mechanical_wolf", 0.0, 0.0, 2.0, MechanicalWolf.class);
        MechanicalWolf far = summon(game, "mechanical_wolf", 9.0, 0.0, 0.0, MechanicalWolf.class);
        game.player.setPos(-2.0, 0.0, 0.0);
        // This refuses damage by identity for one wolf only, so the refused wolf sits as close to
        // the blast as the one that gets hurt.
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return entity != refused;
            }
        };
        // The blast is centred at (0, 0.5, 0) with radius 4. The near wolf and the player stand 2
        // blocks out horizontally, while the far wolf stands 9 blocks out, beyond the radius.
        ExplosionEffects.explode(game.level, null, null, calculator, 0.0, 0.5, 0.0, 4.0F);
        assertTrue(near.getHealth() < near.getMaxHealth() && game.player.getHealth() < 20.0F);
        assertEquals(refused.getMaxHealth(), refused.getHealth());
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertTrue(game.run("particles").contains("mechafauna:scaled_explosion"));
    }
}
