// Stand-in for Minecraft 1.21.1's EquipmentSlot: plain, written from the mod's callers.
package net.minecraft.world.entity;

/** Where an entity holds or wears an item; the index is the place within its group. */
public enum EquipmentSlot {
    /**
     * Minecraft also has a BODY slot; this enum lacks it.
     */
    MAINHAND(0, "mainhand"),
    OFFHAND(1, "offhand"),
    FEET(0, "feet"),
    LEGS(1, "legs"),
    CHEST(2, "chest"),
    HEAD(3, "head");

    private final int index;
    private final String name;

    EquipmentSlot(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public static EquipmentSlot byName(String name) {
        for (EquipmentSlot slot : values()) {
            if (slot.name.equals(name)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
