/*
 * Drives the player's machines through text commands on a booted game: giving and using items,
 * looking, teleporting, pressing keys and ticking. A fresh game is booted before each test, and
 * the Dummy type built in this class gets its attributes there, so dummies can only be created
 * after boot. The helpers all work through the shared game field. recordDronePayloads wraps the
 * server-bound drone channel by reflection to log what the client sends while still handling it.
 */
package com.hp.mechafauna;

import static com.hp.mechafauna.GameHelpers.fireTicks;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.RideableMechanicalWolf;
import com.hp.mechafauna.item.HeavyMechMachineGunClientState;
import com.hp.mechafauna.network.DroneControlPayload;
import com.hp.mechafauna.registry.ModEntities;
import com.hp.mechafauna.registry.ModItems;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The player's own machines: the rideable wolf, the thrown spider, the piloted drone and the heavy machine gun. */
class PlayerMachinesTest {
    /** A plain hostile mob without goals: an enemy that stands where it is put, even when hit. */
    static final class Dummy extends Monster {
        Dummy(EntityType<? extends Monster> type, Level level) {
            super(type, level);
        }
    }

    static final EntityType<Dummy> DUMMY = EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.MONSTER)
            .sized(0.6F, 1.95F).build("test:dummy");

    @TempDir
    Path runDir;
    Main game;

    @BeforeEach
    void boot() {
        game = Main.boot(runDir);
        // With 1000 health the dummy survives every volley, and a knockback resistance of 1.0
        // keeps hits from pushing it off the spot the tests aim at.
        DefaultAttributes.put(DUMMY, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 1000.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).build());
    }

    @Test
    void wolfIsPlacedRiddenJumpsHigherWhenChargedLongerAndRecalled() {
        game.run("give mechanical_wolf_summon 2");
        // Used on the top face of the block at (2, -1, 0), the wolf is placed centred on the block
        // above, at (2.5, 0, 0.5), and one of the two items is spent.
        assertTrue(game.run("useon 2 -1 0 up").contains("CONSUME"));
        RideableMechanicalWolf wolf = only(RideableMechanicalWolf.class);
        assertEquals(new Vec3(2.5, 0.0, 0.5), wolf.position());
        assertEquals(1, summons());

        game.run("interact " + wolf.getId());
        assertSame(wolf, game.player.getVehicle());
        hold("forward", 10);
        assertTrue(wolf.getZ() > 3.0, "runs the way the rider looks");
        // Both jumps start from rest, one charged for 2 ticks and the other for 12; the longer
        // charge must climb more than a block higher.
        double shortJump = jumpHeight(wolf, 2);
        double longJump = jumpHeight(wolf, 12);
        assertTrue(shortJump > 0.3 && longJump > shortJump + 1.0, shortJump + " then " + longJump);

        // Interacting while sneaking recalls the wolf: it is removed, the player is no longer
        // riding, and the item comes back, making two again.
        game.run("sneak on");
        game.run("interact " + wolf.getId());
        assertTrue(wolf.isRemoved());
        assertNull(game.player.getVehicle());
        assertEquals(2, summons());
    }

    @Test
    void wolfIsPlacedAheadInTheAirKeptInCreativeNotPlacedWhereBlockedAndOnlyForItsOwner() {
        game.run("give mechanical_wolf_summon 2");
        // At y = -1 the space ahead is blocked, so using in the air fails, and so does using on
        // the block at (2, -2, 0); neither attempt spends an item.
        game.run("tp 0 -1 0");
        assertTrue(game.run("use").contains("FAIL"));
        assertTrue(game.run("useon 2 -2 0 up").contains("FAIL"));
        assertEquals(2, summons());
        game.run("tp 0 0 0");
        // In creative mode the wolf is placed 1.6 blocks ahead in the air and the item is kept, so
        // the count stays at 2.
        game.run("gamemode creative");
        game.run("use");
        assertEquals(2, summons());
        RideableMechanicalWolf wolf = only(RideableMechanicalWolf.class);
        assertEquals(0.0, wolf.position().distanceTo(new Vec3(0.0, 0.0, 1.6)), 1.0E-6);

        // A second player who does not own the wolf gets PASS and cannot mount it, and even a
        // sneaking interaction does not recall it.
        ServerPlayer stranger = new ServerPlayer(game.level);
        assertEquals(InteractionResult.PASS, stranger.interactOn(wolf, InteractionHand.MAIN_HAND));
        assertFalse(stranger.isPassenger());
        stranger.setShiftKeyDown(true);
        stranger.interactOn(wolf, InteractionHand.MAIN_HAND);
        assertFalse(wolf.isRemoved());
    }

    @Test
    void thrownSpiderDetonatesOnAnEnemySparingPlayers() {
        Dummy enemy = dummy(0.0, 0.0, 2.8);
        game.run("give mechanical_spider_throwable 2");
        game.run("look 0 15");
        game.run("use");
        MechanicalSpider spider = only(MechanicalSpider.class);
        assertEquals(1, game.player.getMainHandItem().getCount());
        // Two ticks after the throw, at 15 degrees down toward the enemy 2.8 blocks ahead, the
        // spider is already dying and holds the enemy as its target.
        game.run("tick 2");
        assertTrue(spider.isDeadOrDying());
        assertSame(enemy, spider.getTarget());
        // Primed on the enemy, it slides on; the enemy and the player stand beside it when it blows.
        game.run("tick 27");
        // The enemy is placed one block past the spider and the player one block behind it, so the
        // blast must hurt the enemy yet leave the player at a full 20 health.
        enemy.teleportTo(spider.getX(), 0.0, spider.getZ() + 1.0);
        game.run("tp " + spider.getX() + " 0 " + (spider.getZ() - 1.0));
        game.run("tick 12");
        assertTrue(spider.isRemoved());
        assertTrue(enemy.getHealth() < enemy.getMaxHealth());
        assertEquals(20.0F, game.player.getHealth());
    }

    @Test
    void thrownSpiderDetonatesOnLandingOrAfterFortyTicksInFlight() {
        game.run("give mechanical_spider_throwable 2");
        game.run("use");
        MechanicalSpider landed = only(MechanicalSpider.class);
        // Thrown from the ground, the spider lands within 12 ticks and is dying on the ground; the
        // 40 extra ticks let it finish, so that only finds the second spider on its own.
        game.run("tick 12");
        assertTrue(landed.isDeadOrDying());
        assertTrue(landed.onGround());
        game.run("tick 40");

        // From y = 200 and looking 60 degrees up, the spider never lands: it is still alive after
        // 39 ticks, dying on the 40th, and still above y = 150.
        game.run("tp 0 200 0");
        game.run("look 0 -60");
        game.run("use");
        MechanicalSpider flying = only(MechanicalSpider.class);
        game.run("tick 39");
        assertFalse(flying.isDeadOrDying());
        game.run("tick 1");
        assertTrue(flying.isDeadOrDying());
        assertTrue(flying.getY() > 150.0);
    }

    @Test
    void droneIsLaunchedPilotedAndFiresAtTheEnemyUnderTheCrosshair() {
        game.run("give weaponized_drone");
        game.run("use");
        MechanicalDrone drone = only(MechanicalDrone.class);
        assertEquals(new Vec3(0.0, 0.7, 2.5), drone.position());
        assertTrue(game.player.getMainHandItem().isEmpty());

        game.run("interact " + drone.getId());
        assertSame(drone, game.player.getVehicle());
        double start = drone.getY();
        // While riding, holding jump must climb more than a block in 10 ticks, and holding left
        // control must sink more than a block in 20.
        hold("jump", 10);
        assertTrue(drone.getY() > start + 1.0);
        double top = drone.getY();
        hold("left_control", 20);
        assertTrue(drone.getY() < top - 1.0);

        Dummy enemy = dummy(0.0, 0.0, 14.0);
        // The enemy stands 14 blocks ahead, under the rider's view; 8 ticks of left mouse and then
        // 10 more ticks let the shots reach it.
        hold("left_mouse", 8);
        game.run("tick 10");
        assertTrue(enemy.getHealth() < enemy.getMaxHealth());
    }

    @Test
    void droneControlsAreSentOnChangeClearedOnDismountAndIgnoredForAnotherPlayersDrone() throws Exception {
        game.run("give weaponized_drone");
        game.run("tp 0 -1 0");
        // At y = -1 the launch is blocked, so it fails and the drone item stays in hand.
        assertTrue(game.run("use").contains("FAIL"));
        assertFalse(game.player.getMainHandItem().isEmpty());
        game.run("tp 0 0 0");
        game.run("use");
        MechanicalDrone drone = only(MechanicalDrone.class);

        List<DroneControlPayload> sent = recordDronePayloads();
        game.run("interact " + drone.getId());
        game.run("tick 3");
        hold("jump", 5);
        game.run("tick 3");
        game.run("sneak on");
        game.run("tick 5");
        int id = drone.getId();
        // One payload per change: idle on mounting, the first flag set while jump is held, idle on
        // release, and one more idle after sneaking.
        assertEquals(List.of(new DroneControlPayload(id, false, false, false), new DroneControlPayload(id, true, false, false),
                new DroneControlPayload(id, false, false, false), new DroneControlPayload(id, false, false, false)), sent);

        ServerPlayer stranger = new ServerPlayer(game.level);
        MechanicalDrone theirs = ModEntities.MECHANICAL_DRONE.get().create(game.level);
        theirs.setOwner(stranger);
        theirs.moveTo(20.0, 2.0, 20.0, 0.0F, 0.0F);
        game.level.addFreshEntity(theirs);
        assertTrue(stranger.startRiding(theirs));
        dummy(20.0, 0.0, 30.0);
        // A payload claiming the stranger's drone, with the jump flag and the third flag set, must
        // have no effect: the drone stays at y = 2.0 and no projectile appears.
        PacketDistributor.sendToServer(new DroneControlPayload(theirs.getId(), true, false, true));
        game.run("tick 10");
        assertEquals(2.0, theirs.getY(), 1.0E-6);
        assertEquals(0, all(MechProjectile.class).size());
    }

    @Test
    void machineGunFiresVolleysAtTheLookedAtTargetIgnitesAfterSixtyTicksAndCoolsDown() {
        Dummy enemy = dummy(0.0, 0.0, 8.0);
        game.run("give heavy_mech_machine_gun");
        game.run("tick");
        ItemStack gun = game.player.getMainHandItem();
        gun.use(game.level, game.player, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 100; i++) {
            game.tick();
        }
        // A copy of the stack still reports firing, so the firing state is carried in the stack's
        // data.
        assertTrue(HeavyMechMachineGunClientState.isFiring(gun.copy()));
        game.player.releaseUsingItem();
        assertFalse(HeavyMechMachineGunClientState.isFiring(gun));
        // After 100 held ticks the stack shows 450 damage and the gun has a 100-tick cooldown;
        // holding past 60 ticks also sets the enemy on fire.
        assertEquals(50 * 9, gun.getDamageValue());
        assertEquals(100, game.player.getCooldowns().getRemainingTicks(gun.getItem()));
        assertTrue(enemy.getHealth() < enemy.getMaxHealth());
        assertTrue(fireTicks(enemy) > 0);
        assertTrue(game.run("tooltip heavy_mech_machine_gun").contains("Hold use to fire"));
    }

    @Test
    void machineGunDoesNotIgniteBeforeSixtyTicksAndCannotFireOnCooldown() {
        Dummy enemy = dummy(0.0, 0.0, 8.0);
        game.run("give heavy_mech_machine_gun");
        // The gun is held for 50 ticks and then left idle for 20. The enemy is hurt but not
        // burning, and 30 ticks of cooldown remain, which fits a 50-tick cooldown from release
        // with 20 ticks already gone.
        game.run("use 50");
        game.run("tick 20");
        assertTrue(enemy.getHealth() < enemy.getMaxHealth());
        assertEquals(0, fireTicks(enemy));
        assertEquals(30, game.player.getCooldowns().getRemainingTicks(game.player.getMainHandItem().getItem()));
        int projectiles = all(MechProjectile.class).size();
        // Using the gun again while it is on cooldown fails and spawns no new projectile.
        assertTrue(game.run("use 10").contains("FAIL"));
        assertEquals(projectiles, all(MechProjectile.class).size());
    }

    /**
     * Ticks 20 first so the mount settles, holds jump to charge, then samples Y over 20 ticks and
     * returns the peak minus the ground; Y is not sampled during the hold itself.
     */
    private double jumpHeight(Entity mount, int heldTicks) {
        game.run("tick 20");
        double ground = mount.getY();
        double top = ground;
        hold("jump", heldTicks);
        for (int i = 0; i < 20; i++) {
            game.run("tick");
            top = Math.max(top, mount.getY());
        }
        return top - ground;
    }

    /**
     * The key stays down for exactly the given number of ticks and is released afterwards, so no
     * key is left held for the next step.
     */
    private void hold(String key, int ticks) {
        game.run("key " + key + " press");
        game.run("tick " + ticks);
        game.run("key " + key + " release");
    }

    private Dummy dummy(double x, double y, double z) {
        Dummy dummy = DUMMY.create(game.level);
        // Yaw 180 faces negative z, which turns the dummies placed ahead on positive z toward the
        // player.
        dummy.moveTo(x, y, z, 180.0F, 0.0F);
        game.level.addFreshEntity(dummy);
        return dummy;
    }

    /** Every DroneControlPayload that reaches the server from now on, in order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<DroneControlPayload> recordDronePayloads() throws ReflectiveOperationException {
        Field field = NetworkRegistry.class.getDeclaredField("TO_SERVER");
        field.setAccessible(true);
        Map<ResourceLocation, NetworkRegistry.Channel> channels = (Map) field.get(null);
        NetworkRegistry.Channel<DroneControlPayload> channel = channels.get(DroneControlPayload.TYPE.id());
        List<DroneControlPayload> sent = new ArrayList<>();
        channels.put(DroneControlPayload.TYPE.id(), new NetworkRegistry.Channel<>(channel.type(), channel.version(),
                channel.codec(), (payload, context) -> {
                    sent.add(payload);
                    channel.handler().handle(payload, context);
                }));
        return sent;
    }

    private int summons() {
        // Sums the counts over every main-inventory stack of the summon item, so split stacks
        // still add up.
        return game.player.getInventory().items.stream().filter(stack -> stack.is(ModItems.MECHANICAL_WOLF_SUMMON.get()))
                .mapToInt(ItemStack::getCount).sum();
    }

    private <T> List<T> all(Class<T> type) {
        return GameHelpers.all(game, type);
    }

    private <T> T only(Class<T> type) {
        List<T> found = all(type);
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }
}
