// Stand-in for GeckoLib's GeoRenderer: plain, written from the mod's callers.
package software.bernie.geckolib.renderer;

import java.util.StringJoiner;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/** What the GeckoLib renderers share: walking the bone tree and describing a frame. */
public final class GeoRenderer {
    private GeoRenderer() {
    }

    /**
     * Poses each shown bone as it would be drawn (no geometry is written here) and counts the
     * bones shown and hidden.
     */
    public static int[] walkBones(PoseStack poseStack, BakedGeoModel model) {
        int[] counts = new int[2];
        for (GeoBone bone : model.topLevelBones()) {
            walk(poseStack, bone, counts);
        }
        return counts;
    }

    private static void walk(PoseStack poseStack, GeoBone bone, int[] counts) {
        if (bone.isHidden()) {
            counts[1] += 1 + countBelow(bone);
            return;
        }
        counts[0]++;
        poseStack.pushPose();
        // Model units are pixels: 16 to a block. x is flipped, as the pivots are.
        poseStack.translate(-bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        poseStack.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.translate(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F);
        if (bone.isHidingChildren()) {
            counts[1] += countBelow(bone);
        } else {
            for (GeoBone child : bone.getChildBones()) {
                walk(poseStack, child, counts);
            }
        }
        poseStack.popPose();
    }

    private static int countBelow(GeoBone bone) {
        int count = 0;
        for (GeoBone child : bone.getChildBones()) {
            count += 1 + countBelow(child);
        }
        return count;
    }

    /** "model ...: N bones shown, M hidden; animations: a=x, b=-" for the render command. */
    public static <T extends GeoAnimatable> String describe(GeoModel<T> model, T animatable, long instanceId,
            BakedGeoModel baked, int[] counts, Object renderType) {
        StringJoiner controllers = new StringJoiner(", ");
        for (AnimationController<T> controller : animatable.getAnimatableInstanceCache()
                .<T>getManagerForId(instanceId).getAnimationControllers().values()) {
            controllers.add(controller.toString());
        }
        String text = "model " + baked.location() + " as " + renderType + ": " + counts[0] + " bones shown, "
                + counts[1] + " hidden; animations: " + (controllers.length() == 0 ? "none" : controllers);
        if (!model.getMissingAnimations().isEmpty()) {
            text += "; not in the animation file: " + String.join(", ", model.getMissingAnimations());
        }
        return text;
    }
}
