// Stand-in for Minecraft 1.21.1's EntityDataSerializers: plain, written from the mod's callers.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/** The value kinds the entities sync. */
public final class EntityDataSerializers {
    /**
     * These kinds carry only a copy rule. Minecraft's serializers also hold a stream codec for
     * sending values to clients, which this stub never needs because values stay in memory.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
        @Override
        public Vector3f copy(Vector3f value) {
            return new Vector3f(value);
        }
    };
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        @Override
        public ItemStack copy(ItemStack value) {
            return value.copy();
        }
    };

    private EntityDataSerializers() {
    }
}
