// Stand-in for Minecraft's AnimationUtils: plain, written from the mod's callers.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class AnimationUtils {
    private AnimationUtils() {
    }

    /**
     * A two-handed aiming hold: both arms come up level with the head's aim, the holding arm
     * turned a little in and the supporting arm reaching across to it.
     */
    public static void animateCrossbowHold(ModelPart rightArm, ModelPart leftArm, ModelPart head, boolean rightHanded) {
        ModelPart holding = rightHanded ? rightArm : leftArm;
        ModelPart supporting = rightHanded ? leftArm : rightArm;
        float side = rightHanded ? 1.0F : -1.0F;
        // This stub also zeroes zRot, which Minecraft's method leaves as it is.
        holding.setRotation(-Mth.PI / 2.0F + head.xRot + 0.1F, head.yRot - 0.3F * side, 0.0F);
        supporting.setRotation(-Mth.PI / 2.0F + head.xRot - 0.1F, head.yRot + 0.6F * side, 0.0F);
    }
}
