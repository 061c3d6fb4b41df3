// Stand-in for Minecraft 1.21.1's EntityType: plain, written from the mod's callers.
package net.minecraft.world.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A kind of entity: how to make one, its size, where riders sit, and whether it is saved or
 * summonable. The id is the one given to {@link Builder#build(String)}.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>createNothing(MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).passengerAttachments(new Vec3(0.0, 1.8, 0.0))
            .noSummon().build("minecraft:player");
    public static final EntityType<ItemEntity> ITEM = Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F).build("minecraft:item");

    @Nullable
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final List<Vec3> passengerAttachments;
    private final boolean serialize;
    private final boolean summon;
    private final String id;

    private EntityType(Builder<T> builder, String id) {
        this.factory = builder.factory;
        this.dimensions = builder.dimensions;
        this.passengerAttachments = List.copyOf(builder.passengerAttachments);
        this.serialize = builder.serialize;
        this.summon = builder.summon;
        this.id = id;
    }

    /** A new entity of this type in the level, not yet added to it; null for types made elsewhere. */
    @Nullable
    public T create(Level level) {
        // There is no feature-flag check here; Minecraft's create also gives null for a type whose
        // feature is off.
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    /** Rider seat offsets in the vehicle's own frame (x left, y up, z forward), one per rider. */
    public List<Vec3> getPassengerAttachments() {
        return passengerAttachments;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public boolean canSummon() {
        return summon;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Makes an entity of a type. The type parameter is raw so that a constructor reference to a
     * class with several constructors (MechProjectile::new) still lets Builder.of infer T.
     */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private List<Vec3> passengerAttachments = List.of();
        private boolean serialize = true;
        private boolean summon = true;

        /** The category decides natural spawning, which this world does not do, so it is not kept. */
        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> passengerAttachments(Vec3... attachments) {
            passengerAttachments = List.of(attachments);
            return this;
        }

        /** How far clients track it; every entity is shared with the client here, so this changes nothing. */
        public Builder<T> clientTrackingRange(int range) {
            // The range is dropped here; Minecraft's builder keeps it.
            return this;
        }

        /** How often clients hear of it; every entity is shared with the client here, so this changes nothing. */
        public Builder<T> updateInterval(int interval) {
            // The interval is dropped here too; Minecraft's builder keeps it.
            return this;
        }

        public Builder<T> noSave() {
            serialize = false;
            return this;
        }

        public Builder<T> noSummon() {
            summon = false;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(this, id);
        }
    }
}
