// Stand-in for Minecraft 1.21.1's ArmorItem: plain, written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    protected final Type type;

    /**
     * The material is ignored here; Minecraft's ArmorItem keeps it.
     */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public enum Type {
        HELMET(11),
        CHESTPLATE(16),
        LEGGINGS(15),
        BOOTS(13),
        /** Animal body armour. */
        BODY(16);

        private final int durabilityUnit;

        Type(int durabilityUnit) {
            this.durabilityUnit = durabilityUnit;
        }

        /** The slot's share times the material's durability base. */
        public int getDurability(int base) {
            return durabilityUnit * base;
        }
    }
}
