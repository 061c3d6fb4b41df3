// Stand-in for Minecraft 1.21.1's ItemStack: plain, written from the mod's callers; an item, a count, a damage value and data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    /**
     * Reads the item's default, where Minecraft reads the stack's own max stack size component, so
     * a change made on one stack is not seen here.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    /** Uses up {@code amount}, unless the entity is a player in creative mode. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Same item, same damage and equal data components (so the two may stack). */
    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.getItem() != second.getItem() || first.damage != second.damage
                || first.components.size() != second.components.size()) {
            return false;
        }
        for (Map.Entry<DataComponentType<?>, Object> entry : first.components.entrySet()) {
            if (!java.util.Objects.equals(entry.getValue(), second.components.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    // --- data components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> void set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) {
            return;
        }
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
    }

    // --- damage ---

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getItem().canBeDepleted();
    }

    public int getDamageValue() {
        return damage;
    }

    /** Adds damage (not to a creative player's items); a worn-out stack loses one item. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    // --- use, delegated to the item ---

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseTicks) {
        getItem().onUseTick(level, entity, this, remainingUseTicks);
    }

    public void releaseUsing(Level level, LivingEntity entity, int remainingUseTicks) {
        getItem().releaseUsing(this, level, entity, remainingUseTicks);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void inventoryTick(Level level, Entity entity, int slotId, boolean isSelected) {
        if (!isEmpty()) {
            getItem().inventoryTick(this, level, entity, slotId, isSelected);
        }
    }

    // --- names ---

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The name, then what the item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    // --- saving ---

    /** {id, count, damage, custom_data}. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        if (damage > 0) {
            tag.putInt("damage", damage);
        }
        CustomData custom = get(DataComponents.CUSTOM_DATA);
        if (custom != null) {
            tag.put("custom_data", custom.copyTag());
        }
        return tag;
    }

    /** Reads what {@link #save()} wrote; an unknown id gives EMPTY. */
    public static ItemStack parse(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || tag.getInt("count") <= 0) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        stack.damage = tag.getInt("damage");
        if (tag.contains("custom_data")) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("custom_data")));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
