// Stand-in for Minecraft's PlayerModel: plain, written from the mod's callers.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * The player's body, with the outer layers (sleeves, pants, jacket) that follow the parts under
 * them. Loaded through the Mixin transformer (net.minecraft.client.StandInMixins), so the mod's
 * mixin runs at the end of {@link #setupAnim}.
 */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve = new ModelPart(5, 2, 0);
    public final ModelPart rightSleeve = new ModelPart(-5, 2, 0);
    public final ModelPart leftPants = new ModelPart(1.9F, 12, 0);
    public final ModelPart rightPants = new ModelPart(-1.9F, 12, 0);
    public final ModelPart jacket = new ModelPart(0, 0, 0);

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }
}
