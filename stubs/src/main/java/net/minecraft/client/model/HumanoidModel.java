// Stand-in for Minecraft's HumanoidModel: plain, written from the mod's callers.
package net.minecraft.client.model;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * A two-armed, two-legged body. {@link #setupAnim} poses the parts from the walk cycle, the head
 * angles, riding, and each arm's {@link ArmPose}.
 */
public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart hat = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
    public final ModelPart rightArm = new ModelPart(-5, 2, 0);
    public final ModelPart leftArm = new ModelPart(5, 2, 0);
    public final ModelPart rightLeg = new ModelPart(-1.9F, 12, 0);
    public final ModelPart leftLeg = new ModelPart(1.9F, 12, 0);
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    /**
     * Only the walk swing, head angles, riding and arm poses are set here. Minecraft's
     * HumanoidModel also poses crouching, swimming and the attack swing.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        head.setRotation(headPitch * Mth.DEG_TO_RAD, netHeadYaw * Mth.DEG_TO_RAD, 0.0F);
        hat.copyFrom(head);
        body.setRotation(0.0F, 0.0F, 0.0F);
        // Arms and legs swing in opposite phase with the walk cycle.
        float swing = Mth.cos(limbSwing * 0.67F) * limbSwingAmount;
        rightArm.setRotation(-swing, 0.0F, 0.0F);
        leftArm.setRotation(swing, 0.0F, 0.0F);
        rightLeg.setRotation(swing * 1.4F, 0.0F, 0.0F);
        leftLeg.setRotation(-swing * 1.4F, 0.0F, 0.0F);
        if (entity.isPassenger()) {
            // Seated: legs forward and apart, arms a little raised.
            rightArm.xRot -= Mth.PI / 5.0F;
            leftArm.xRot -= Mth.PI / 5.0F;
            rightLeg.setRotation(-1.4F, Mth.PI / 10.0F, 0.07F);
            leftLeg.setRotation(-1.4F, -Mth.PI / 10.0F, -0.07F);
        }
        // A two-handed pose poses both arms itself, so the other hand's pose is left out.
        if (rightArmPose.isTwoHanded()) {
            poseArm(entity, HumanoidArm.RIGHT, rightArmPose);
        } else if (leftArmPose.isTwoHanded()) {
            poseArm(entity, HumanoidArm.LEFT, leftArmPose);
        } else {
            poseArm(entity, HumanoidArm.RIGHT, rightArmPose);
            poseArm(entity, HumanoidArm.LEFT, leftArmPose);
        }
    }

    private void poseArm(T entity, HumanoidArm arm, ArmPose pose) {
        ModelPart part = arm == HumanoidArm.RIGHT ? rightArm : leftArm;
        // No switch here: added constants have ordinals a switch table would not know.
        if (pose == ArmPose.ITEM) {
            // Holding an item: the arm comes half-way up.
            part.xRot = part.xRot * 0.5F - Mth.PI / 10.0F;
        } else if (pose != ArmPose.EMPTY) {
            pose.applyTransform(this, entity, arm);
        }
    }

    /** How an arm holds what is in its hand. Mods add constants with a transformer. */
    public enum ArmPose {
        EMPTY(false),
        ITEM(false);

        private final boolean twoHanded;
        @Nullable
        private final IArmPoseTransformer forgeArmPose;

        ArmPose(boolean twoHanded) {
            this(twoHanded, null);
        }

        ArmPose(boolean twoHanded, @Nullable IArmPoseTransformer forgeArmPose) {
            this.twoHanded = twoHanded;
            this.forgeArmPose = forgeArmPose;
        }

        public boolean isTwoHanded() {
            return twoHanded;
        }

        public <T extends LivingEntity> void applyTransform(HumanoidModel<T> model, T entity, HumanoidArm arm) {
            if (forgeArmPose != null) {
                forgeArmPose.applyTransform(model, entity, arm);
            }
        }
    }
}
