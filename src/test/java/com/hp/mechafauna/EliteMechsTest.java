/*
 * Exercises the tank's and heavy mech's skills against players whose max health is raised to 100.
 * Each test first calls boot, which writes serverconfig/mechafauna-server.toml into the run
 * directory and then starts the game, so the TOML decides which skills are enabled and their
 * numbers. The tests then summon mechs with the summon helper, advance time with tick or until,
 * and assert exact health values derived from damage times multiplier. The tick helper also
 * discards every mechanical spider and wolf each tick unless keepSummons is set, so those mobs
 * cannot add damage that the assertions do not expect.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.entity.HeavyMech.*;
import static com.hp.mechafauna.entity.MechanicalTank.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hp.mechafauna.entity.*;
import com.hp.mechafauna.registry.ModEntities;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mechanical tank and heavy mech skills, strike zones and projectiles, as the SERVER config sets them. */
class EliteMechsTest {
    /**
     * A fresh directory for each test keeps each test's config file separate from the others.
     */
    @TempDir
    Path runDir;
    /**
     * Assigned only by boot, so boot must run before any other helper.
     */
    Main g;
    /**
     * False by default, so tick discards spiders and wolves. The wolf and spider test sets it to
     * true to observe them.
     */
    boolean keepSummons;

    void boot(String toml) {
        try {
            // createDirectories returns the directory, so resolve can be chained onto it. The file
            // must be written before Main.boot starts the game.
            Files.writeString(Files.createDirectories(runDir.resolve("serverconfig")).resolve("mechafauna-server.toml"), toml);
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that tests need no throws clause.
            throw new java.io.UncheckedIOException(e);
        }
        g = Main.boot(runDir);
        tough(g.player);
    }

    static ServerPlayer tough(ServerPlayer p) {
        // Max health is raised before setHealth, because setHealth is capped at the current
        // maximum.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        p.setHealth(100);
        return p;
    }

    /**
     * Adds an extra player at y 0 with the same 100 health, to stand beside or behind the main
     * one.
     */
    ServerPlayer player(double x, double z) {
        ServerPlayer p = new ServerPlayer(g.level);
        p.moveTo(x, 0, z, 0, 0);
        g.level.addFreshEntity(p);
        return tough(p);
    }

    <T extends Entity> T summon(String id, double x, double z) {
        // The string is "id x 0 z". The return type is inferred from the variable it is assigned
        // to.
        return GameHelpers.summon(g, id + " " + x + " 0 " + z);
    }

    <T> List<T> all(Class<T> type) {
        return GameHelpers.all(g, type);
    }

    /**
     * Each single tick is followed by the spider and wolf cleanup.
     */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            g.tick();
            if (!keepSummons) g.level.getAllEntities().forEach(e -> { if (e instanceof MechanicalSpider || e instanceof MechanicalWolf) e.discard(); });
        }
    }

    /** Targets are found at random moments, so the bound is wide. */
    void until(BooleanSupplier done) {
        // Advances one tick at a time, at most 200 ticks, and fails the test if the condition
        // never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) tick(1);
        assertTrue(done.getAsBoolean());
    }

    List<MechStrikeZone> zones() {
        return all(MechStrikeZone.class);
    }

    List<MechProjectile> shots() {
        return all(MechProjectile.class);
    }

    float hp() {
        return g.player.getHealth();
    }

    void hurt(Entity e, double amount) {
        // Damage is dealt through the harness command, using the entity's numeric id.
        g.run("hurt " + e.getId() + " " + amount);
    }

    @Test
    void tankCannonShellFromTheMuzzleExplodes() {
        boot("");
        MechanicalTank tank = summon("mechanical_tank", 4, 0);
        until(() -> !shots().isEmpty());
        MechProjectile shell = shots().get(0);
        // The shell belongs to the tank and is neither a missile nor a laser tracer.
        assertTrue(shell.getOwner() == tank && !shell.isMissile() && !shell.isLaserTracer());
        // With the tank at x 4 and the player at the origin, the shell starts more than 1.8 past
        // the tank toward the player and above y 1.5, at the muzzle.
        assertTrue(shell.getX() < tank.getX() - 1.8 && shell.getY() > 1.5);
        until(shell::isRemoved);
        // The player must lose more than 13 health (100 - 8 - 5 = 87).
        assertTrue(hp() < 100 - 8 - 5);
        // 105 is the tank's full health, so its own shell's blast leaves it untouched.
        assertEquals(105, tank.getHealth());
        assertTrue(g.run("particles").contains("ExplosionParticleOptions[radius=2.7]"));
    }

    @Test
    void tankRailgunLocksThenHurtsWhatTheRayCrosses() {
        boot("");
        MechanicalTank tank = summon("mechanical_tank", 12, 0);
        g.run("tp 6 0 0");
        ServerPlayer behind = player(3, 0);
        // After the lock, the main player steps aside to z 4. The player behind at x 3 is still on
        // the ray from the tank at x 12 through x 6, so only that player takes 6 × 2.4 = 14.4,
        // ending at 85.6.
        until(() -> tank.getSkillTick() == RAIL_LOCK_TICK && RAILGUN.equals(tank.getActiveAction()));
        g.run("tp 6 0 4");
        tick(RAIL_FIRE_TICK - RAIL_LOCK_TICK);
        assertEquals(100, hp());
        assertEquals(100 - 6 * 2.4F, behind.getHealth(), 1e-4);
    }

    @Test
    void tankMortarZonesWarnThenLand() {
        // With the railgun disabled, the tank's ranged choice here is the mortar.
        boot("[mechanical_tank.railgun]\nenabled = false");
        summon("mechanical_tank", 12, 0);
        until(() -> zones().size() == 6);
        for (MechStrikeZone zone : zones()) {
            assertEquals(MechStrikeZone.STYLE_MORTAR, zone.getStyle());
            // All six zones lie within 5.01 blocks of the player.
            assertTrue(zone.position().distanceTo(g.player.position()) < 5.01);
        }
        MechStrikeZone first = zones().get(0);
        assertEquals(Vec3.ZERO, first.position());
        // The sound is played FALL_TICKS before landing, at the first zone's position, while the
        // player is still unhurt.
        tick(first.getDelay() - MechStrikeZone.FALL_TICKS);
        assertEquals(first.position(), g.level.playedSounds().get(g.level.playedSounds().size() - 1).position());
        assertEquals(100, hp());
        tick(MechStrikeZone.FALL_TICKS);
        // Landing costs the player 6 × 1.3 = 7.8, leaving 92.2.
        assertEquals(100 - 6 * 1.3F, hp(), 1e-4);
    }

    @Test
    void tankShieldAtHalfAndQuarterHealthThenBursts() {
        // Tank health is 105, so half is 52.5 and a quarter is 26.25. The hit of 50 leaves 55,
        // still above half, so no shield. The far tank drops to 25, under both marks, and is
        // shielded.
        boot("[mechanical_tank.aegis_shield]\ndurationTicks = 20");
        MechanicalTank tank = summon("mechanical_tank", 0, 4);
        MechanicalTank deep = summon("mechanical_tank", 40, 0);
        tank.setNoAi(true);
        deep.setNoAi(true);
        hurt(tank, 50);
        hurt(deep, 80);
        tick(1);
        assertTrue(!tank.isShielded() && deep.isShielded());
        tick(20);
        // Losing 3 more puts the tank at 52, under half, which raises its shield. The hit of 10
        // that follows removes only 4 (52 - 4 = 48).
        hurt(tank, 3);
        tick(11);
        hurt(tank, 10);
        assertEquals(52 - 4, tank.getHealth(), 1e-4);
        assertTrue(tank.isShielded());
        tick(19);
        // By now the shield has burst, and the player at 4 blocks away has lost 6.
        assertEquals(100 - 6, hp(), 1e-4);
        // 48 - 22 = 26, under the quarter mark, so a second shield comes up.
        hurt(tank, 22);
        tick(1);
        assertTrue(tank.isShielded());
        hurt(deep, 10);
        tick(1);
        // The far tank's shield has expired, and this hit of 10 lands in full, leaving 15.
        assertEquals(25 - 10, deep.getHealth(), 1e-4);
        assertFalse(deep.isShielded());
    }

    @Test
    void tankWolvesOnceAtHalfHealthAndThreeSpiders() {
        boot("");
        keepSummons = true;
        MechanicalTank tank = summon("mechanical_tank", 25, 0);
        until(() -> tank.getTarget() == g.player);
        // 105 - 53 = 52, just under half, which calls two wolves. They target the player and sit
        // on either side of the tank, their midpoint within 0.2 of its x.
        hurt(tank, 53);
        tick(1);
        List<MechanicalWolf> wolves = all(MechanicalWolf.class);
        assertEquals(2, wolves.size());
        assertTrue(wolves.stream().allMatch(w -> w.getTarget() == g.player));
        assertEquals(tank.getX(), (wolves.get(0).getX() + wolves.get(1).getX()) / 2, 0.2);
        g.run("gamemode creative");
        // Everything except the tank and the main player is discarded, so the wolf count below
        // shows whether the wolves come again.
        g.level.getAllEntities().forEach(e -> { if (!(e instanceof MechanicalTank) && e != g.player) e.discard(); });
        tank.setNoAi(true);
        hurt(tank, 30);
        // After the hit of 30, 401 ticks later there are no wolves, and exactly three spiders
        // carry the tank's UUID as their summoner.
        tick(401);
        assertEquals(0, all(MechanicalWolf.class).size());
        assertEquals(3, all(MechanicalSpider.class).stream().filter(s -> s.isSummonedBy(tank.getUUID())).count());
        // Removing one spider leads to three again within 100 ticks.
        all(MechanicalSpider.class).get(0).discard();
        tick(100);
        assertEquals(3, all(MechanicalSpider.class).size());
    }

    @Test
    void mechLasersWithinFifteenMissilesBeyond() {
        // With rocket charge and orbital barrage disabled, at 10 blocks the mech fires lasers.
        boot("[heavy_mech.rocket_charge]\nenabled = false\n[heavy_mech.orbital_barrage]\nenabled = false");
        HeavyMech mech = summon("heavy_mech", 10, 0);
        until(() -> !shots().isEmpty());
        List<MechProjectile> volley = shots();
        // The volley has six shots, each at a different position.
        assertEquals(6, volley.stream().map(Entity::position).distinct().count());
        assertTrue(volley.stream().allMatch(l -> l.isCyanLaserTracer() && l.getOwner() == mech));
        Vec3 ahead = volley.get(0).position().add(volley.get(0).getDeltaMovement().scale(2));
        // The player is moved to where the first laser will be in two ticks, 0.9 lower so that the
        // body sits on its path. The player takes one hit of 1.1.
        g.player.teleportTo(ahead.x, ahead.y - 0.9, ahead.z);
        tick(6);
        assertEquals(100 - 1.1F, hp(), 1e-4);
        // At x -10 the player is 20 blocks from the mech, beyond the laser range of 15, so
        // missiles come instead. A missile's blast must push the total loss past 10.1.
        g.run("tp -10 0 0");
        until(() -> shots().stream().anyMatch(MechProjectile::isMissile));
        MechProjectile missile = shots().stream().filter(MechProjectile::isMissile).findFirst().get();
        until(missile::isRemoved);
        assertTrue(hp() < 100 - 1.1F - 4 - 5);
    }

    @Test
    void mechStompHurtsWhatIsNear() {
        boot("");
        HeavyMech mech = summon("heavy_mech", 3.7, 0);
        until(() -> "stomp".equals(mech.getActiveAction()));
        // The stomp deals nothing for 20 ticks, then 9 damage on the 21st.
        tick(20);
        assertEquals(100, hp());
        tick(1);
        assertEquals(100 - 9, hp(), 1e-4);
    }

    @Test
    void mechBackstepsWhileFiring() {
        boot("");
        HeavyMech mech = summon("heavy_mech", 0, -3);
        until(() -> "backstep".equals(mech.getActiveAction()));
        tick(27);
        // From z -3, the mech must end below z -5.8, so more than 2.8 blocks further from the
        // player, while shots exist.
        assertTrue(mech.getZ() < -5.8);
        assertFalse(shots().isEmpty());
    }

    @Test
    void mechOrbitalBarrageFiveZones() {
        boot("[heavy_mech.rocket_charge]\nenabled = false");
        HeavyMech mech = summon("heavy_mech", 10, 0);
        until(() -> !zones().isEmpty());
        // The barrage makes five zones, the first centred on the player.
        assertEquals(5, zones().size());
        assertEquals(Vec3.ZERO, zones().get(0).position());
        tick(29);
        assertEquals(100, hp());
        // The first zone lands on the 30th tick for 8 × 1.5 = 12.
        tick(1);
        assertEquals(100 - 8 * 1.5F, hp(), 1e-4);
    }

    @Test
    void mechRocketChargeHitsOnceThenImpact() {
        boot("");
        HeavyMech mech = summon("heavy_mech", 10, 0);
        ServerPlayer aside = player(-2.6, 2.5);
        until(() -> ROCKET_CHARGE.equals(mech.getActiveAction()));
        // The dash carries the mech to the side player's x. The main player is hit once for 8 ×
        // 1.4 = 11.2, and the side player takes 40% of that (4.48).
        tick(CHARGE_DASH_END + 1);
        assertEquals(-2.6, mech.getX(), 0.05);
        assertEquals(100 - 8 * 1.4F, hp(), 1e-4);
        assertEquals(100 - 8 * 1.4F * 0.4F, aside.getHealth(), 1e-4);
    }

    @Test
    void mechOverloadPulseThenFasterSevenZones() {
        // Max health is 180, and 180 × 0.75 = 135. AI is off during the hit of 50 (health 130) so
        // no other action starts first. With AI back on, overload is the next action.
        boot("[heavy_mech.rocket_charge]\nenabled = false\n[heavy_mech.overload]\nhealthRatio = 0.75\ndurationTicks = 200");
        HeavyMech mech = summon("heavy_mech", 9, 0);
        mech.setNoAi(true);
        hurt(mech, 50);
        tick(1);
        mech.setNoAi(false);
        until(() -> OVERLOAD.equals(mech.getActiveAction()));
        tick(20);
        hurt(mech, 10);
        // Twenty ticks into overload, a hit of 10 removes only 5.
        assertEquals(180 - 50 - 5, mech.getHealth(), 1e-4);
        // Read before the boost; the later checks compare against this base speed.
        double speed = mech.getAttributeValue(Attributes.MOVEMENT_SPEED);
        until(() -> hp() < 100);
        // The pulse costs 8 × 1.2 = 9.6 and applies slowness. It also raises movement speed by 1.3
        // and sets the machine gun cooldown to 28.
        assertEquals(100 - 8 * 1.2F, hp(), 1e-4);
        assertNotNull(g.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(mech.isOverloaded());
        assertEquals(speed * 1.3, mech.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(28, mech.getActionCooldown("machine_gun"));
        // The orbital barrage in overload makes seven zones. After 200 more ticks overload ends
        // and speed returns to its base value.
        until(() -> zones().size() == 7);
        tick(200);
        assertFalse(mech.isOverloaded());
        assertEquals(speed, mech.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void zonesAndProjectilesSpareTheirOwner() {
        boot("");
        MechanicalTank tank = summon("mechanical_tank", 0, 0);
        tank.setNoAi(true);
        g.run("tp 20 0 0");
        ServerPlayer near = player(1, 1);
        ServerPlayer other = player(21, 0);
        // The two zones are owned by the tank and by the main player, who stands in the second
        // one.
        MechStrikeZone.spawn(tank, Vec3.ZERO, 0, 8, 3, 10, 0);
        MechStrikeZone.spawn(g.player, new Vec3(20, 0, 0), 0, 8, 3, 10, 0);
        tick(8);
        assertEquals(105, tank.getHealth());
        // The asserted formula takes 10 damage and reduces it linearly by up to 40% at distance 3.
        // The near player at √2 from the centre takes about 8.11, and the tank, which owns the
        // zone, takes nothing.
        assertEquals(100 - 10 * (1 - 0.4F * Math.sqrt(2) / 3), near.getHealth(), 1e-4);
        assertEquals(100, hp());
        float hurt = other.getHealth();
        // The other player is 1 block from the second zone's centre and takes 10 × (1 - 0.4/3) ≈
        // 8.67, while the zone's owner stays at 100.
        assertEquals(100 - 10 * (1 - 0.4F / 3), hurt, 1e-4);
        tick(12);
        // A shot owned by the main player flies along +x from x 20. It hits the other player at x
        // 21 for 3 and spares its owner.
        MechProjectile shot = new MechProjectile(ModEntities.MECH_PROJECTILE.get(), g.level, g.player, false, true, 3);
        shot.setPos(20, 1, 0);
        shot.shoot(1, 0, 0, 0.5F, 0);
        g.level.addFreshEntity(shot);
        tick(10);
        assertEquals(100, hp());
        assertEquals(hurt - 3, other.getHealth(), 1e-4);
    }

    @Test
    void newMobsFollowTheConfig() {
        // The config changes health, damage and enabled skills, and it takes effect for newly
        // summoned mobs.
        boot("[heavy_mech]\nmaxHealth = 250.0\nattackDamage = 3.0\n[heavy_mech.orbital_barrage]\nenabled = false\n"
                + "[heavy_mech.overload]\nenabled = false\n[mechanical_tank]\nmaxHealth = 60.0\n[mechanical_tank.railgun]\nenabled = false");
        HeavyMech mech = summon("heavy_mech", 10, 0);
        MechanicalTank tank = summon("mechanical_tank", -12, 0);
        assertEquals(250, mech.getHealth());
        assertEquals(3, mech.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertEquals(60, tank.getHealth());
        // The hit of 200 leaves the mech at 50 of 250.
        hurt(mech, 200);
        Set<String> actions = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            tick(1);
            actions.add(mech.getActiveAction());
            actions.add(tank.getActiveAction());
            // The player is healed each tick so that 300 ticks of attacks cannot kill them.
            g.player.setHealth(100);
        }
        assertTrue(actions.contains(CLUSTER_MORTAR) && actions.contains(ROCKET_CHARGE), actions.toString());
        // removeAll returns false only when none of the disabled actions was ever recorded.
        assertFalse(actions.removeAll(List.of(RAILGUN, ORBITAL_BARRAGE, OVERLOAD)));
    }
}
