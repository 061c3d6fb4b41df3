// Stand-in for GeckoLib's DataTickets: plain, written from the mod's callers.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    /** The stack an item renderer is drawing. */
    public static final DataTicket<ItemStack> ITEMSTACK = new DataTicket<>("itemstack");
    /** The entity being drawn, or the entity holding or wearing the item. */
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity");

    private DataTickets() {
    }
}
