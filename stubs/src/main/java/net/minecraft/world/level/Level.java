// Stand-in for Minecraft 1.21.1's Level: plain, written from the mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * A world. The ground is flat: stone at and below y = -1, air from y = 0 up. It keeps its
 * entities in a list (part entities are reached through their parent).
 */
public abstract class Level {
    /** How many played sounds {@link #playedSounds()} keeps. */
    private static final int SOUND_HISTORY = 256;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final DamageSources damageSources = new DamageSources();
    private final List<PlayedSound> playedSounds = new ArrayList<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** The entities of this world, in the order they were added. */
    protected List<Entity> entities() {
        return entities;
    }

    // ---- blocks ----

    public BlockState getBlockState(BlockPos pos) {
        // Only y picks the block here; Minecraft reads the chunk at the position.
        return (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /** The y of the first air block above the ground: 0 everywhere. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Always 0 here; Minecraft reads the chunk's heightmap of the given type at x and z.
        return 0;
    }

    /**
     * Traces the ray against the ground (the plane y = 0, solid below). A ray that starts in the
     * ground hits at its start; one that reaches y = 0 hits the top face there; else a miss at its end.
     */
    public BlockHitResult clip(ClipContext context) {
        // Only the ground plane is traced here; Minecraft steps through each block the ray passes.
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.y < 0.0) {
            return new BlockHitResult(from, Direction.UP, BlockPos.containing(from));
        }
        if (to.y < 0.0) {
            Vec3 hit = from.lerp(to, from.y / (from.y - to.y));
            hit = new Vec3(hit.x, 0.0, hit.z);
            return new BlockHitResult(hit, Direction.UP, BlockPos.containing(hit.x, -0.5, hit.z));
        }
        Vec3 delta = to.subtract(from);
        return BlockHitResult.miss(to, nearestFace(delta.reverse()), BlockPos.containing(to));
    }

    private static Direction nearestFace(Vec3 v) {
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        if (ay >= ax && ay >= az) return v.y >= 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return v.x >= 0 ? Direction.EAST : Direction.WEST;
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Whether the box is clear of the ground. */
    public boolean noCollision(AABB box) {
        return box.minY >= 0.0;
    }

    public boolean noCollision(Entity entity, AABB box) {
        return noCollision(box);
    }

    // ---- entities ----

    /** Adds the entity to the world (its id is the one it got at construction). */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities().contains(entity)) {
            return false;
        }
        entities().add(entity);
        return true;
    }

    /** The entity (or part entity) with that id, or null. */
    public Entity getEntity(int id) {
        for (Entity entity : entities()) {
            if (entity.getId() == id) return entity;
            for (PartEntity<?> part : partsOf(entity)) {
                if (part.getId() == id) return part;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /** The entities of that class whose boxes touch {@code box}, part entities included, each after its parent. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity.isRemoved()) continue;
            collect(entity, type, box, filter, found);
            for (PartEntity<?> part : partsOf(entity)) {
                collect(part, type, box, filter, found);
            }
        }
        return found;
    }

    private static <T extends Entity> void collect(Entity entity, Class<T> type, AABB box, Predicate<? super T> filter,
                                                   List<T> found) {
        if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
            T typed = type.cast(entity);
            if (filter.test(typed)) found.add(typed);
        }
    }

    private static List<PartEntity<?>> partsOf(Entity entity) {
        if (!entity.isMultipartEntity() || entity.getParts() == null) return List.of();
        return List.of(entity.getParts());
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    /** What one side would see of an entity event: the entity handles it. */
    public void broadcastEntityEvent(Entity entity, byte event) {
        // The entity handles the event in place here; Minecraft's server only sends it to the
        // clients.
        entity.handleEntityEvent(event);
    }

    // ---- effects ----

    /**
     * Sets off an explosion: on the server, every living entity within the radius, except
     * {@code source}, takes damage and knockback falling off with distance, as the calculator
     * (or the default one) decides. No block is broken. {@code damageSource} null means an
     * explosion by {@code source}.
     */
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source,
                damageSource != null ? damageSource : damageSources().explosion(source, source),
                calculator != null ? calculator : new ExplosionDamageCalculator(), x, y, z, radius);
        if (!isClientSide) {
            explosion.explode();
        }
        return explosion;
    }

    /** Records the sound (nothing is played): see {@link #playedSounds()}. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (playedSounds.size() >= SOUND_HISTORY) playedSounds.remove(0);
        playedSounds.add(new PlayedSound(new Vec3(x, y, z)));
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    /** The last sounds played in this world, oldest first. */
    public List<PlayedSound> playedSounds() {
        return playedSounds;
    }

    /** A client-side particle; a server world shows none (it sends them with sendParticles). */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z,
                            double dx, double dy, double dz) {
        addParticle(options, x, y, z, dx, dy, dz);
    }

    public record PlayedSound(Vec3 position) {
    }

    public enum ExplosionInteraction {
        /**
         * Minecraft has more interactions than NONE, such as BLOCK and TNT.
         */
        NONE
    }
}
