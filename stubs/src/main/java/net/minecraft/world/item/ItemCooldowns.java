// Stand-in for Minecraft 1.21.1's ItemCooldowns: plain, written from the mod's callers; counted down once a tick.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new LinkedHashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** Fraction of the cooldown still to run, 0 when none. */
    public float getCooldownPercent(Item item, float partialTick) {
        int[] span = cooldowns.get(item);
        if (span == null) {
            return 0.0F;
        }
        float total = span[1] - span[0];
        float left = span[1] - (tickCount + partialTick);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** Ticks left, 0 when none. */
    public int getRemainingTicks(Item item) {
        int[] span = cooldowns.get(item);
        return span == null ? 0 : Math.max(0, span[1] - tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
    }

    /**
     * Minecraft's ItemCooldowns has no such method; only this stub has it.
     */
    public Map<Item, Integer> active() {
        Map<Item, Integer> left = new LinkedHashMap<>();
        cooldowns.keySet().forEach(item -> left.put(item, getRemainingTicks(item)));
        return left;
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(span -> span[1] <= tickCount);
    }
}
