// Stand-in for Minecraft 1.21.1's MobEffects: plain, written from the mod's callers.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The effects the mod applies. */
public final class MobEffects {
    /** Slowness: 15% less movement speed per level. */
    public static final MobEffect MOVEMENT_SLOWDOWN = new MobEffect("slowness")
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    private MobEffects() {
    }
}
