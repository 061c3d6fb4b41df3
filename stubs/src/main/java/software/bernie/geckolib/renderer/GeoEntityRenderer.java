// Stand-in for GeckoLib's GeoEntityRenderer: plain, written from the mod's callers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders a GeckoLib entity: each frame it turns and scales the pose, runs the animation
 * controllers and the model's setCustomAnimations, and walks the bones. It writes no model
 * geometry of its own; {@link #takeRenderNotes} tells what the frame did. Hooks, in order:
 * {@link #preRender}, {@link #actuallyRender} (which calls {@link #applyRotations}), {@link #postRender}.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;
    private String lastRender;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    /** The animation instance: the entity id. */
    public long getInstanceId(T animatable) {
        return animatable.getId();
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        preRender(poseStack, entity, bufferSource, partialTick, packedLight);
        actuallyRender(poseStack, entity, bufferSource, partialTick, packedLight);
        postRender(poseStack, entity, bufferSource, partialTick, packedLight);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public void preRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, float partialTick,
            int packedLight) {
    }

    public void actuallyRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, float partialTick,
            int packedLight) {
        float yaw = animatable instanceof LivingEntity living
                ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot)
                : Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot());
        float age = animatable.tickCount + partialTick;
        applyRotations(animatable, poseStack, age, yaw, partialTick, scaleWidth);
        poseStack.scale(scaleWidth, scaleHeight, scaleWidth);

        float limbSwingAmount = 0.0F;
        if (animatable instanceof LivingEntity living && !living.isPassenger() && living.isAlive()) {
            limbSwingAmount = Math.min(living.walkAnimation.speed(partialTick), 1.0F);
        }
        AnimationState<T> state = new AnimationState<>(limbSwingAmount, partialTick);
        state.setData(DataTickets.ENTITY, animatable);
        long instanceId = getInstanceId(animatable);
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        model.handleAnimations(animatable, instanceId, state, age);
        RenderType renderType = model.getRenderType(animatable, getTextureLocation(animatable));
        // This stub only poses and counts the bones, whereas GeckoLib's renderer at this step also
        // draws each shown bone's cubes into the buffer with the render type.
        int[] counts = GeoRenderer.walkBones(poseStack, baked);
        lastRender = GeoRenderer.describe(model, animatable, instanceId, baked, counts, renderType);
    }

    public void postRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, float partialTick,
            int packedLight) {
    }

    /** Turns the model to the entity's yaw, then tips a dying entity over on its side. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
            float partialTick, float nativeScale) {
        // This stub turns the model only for yaw and death, while GeckoLib's applyRotations also
        // handles shaking, sleeping, spin attacks and upside-down names.
        poseStack.mulPose(new Quaternionf().rotationY((180.0F - rotationYaw) * Mth.DEG_TO_RAD));
        if (animatable instanceof LivingEntity living && living.deathTime > 0) {
            float fall = (float) Math.sqrt(Math.max(0.0F, (living.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(new Quaternionf().rotationZ(Math.min(fall, 1.0F) * getDeathMaxRotation(animatable) * Mth.DEG_TO_RAD));
        }
    }

    /** How far (degrees) a dying entity tips over. */
    protected float getDeathMaxRotation(T animatable) {
        return 90.0F;
    }

    @Override
    public String takeRenderNotes() {
        String notes = lastRender;
        lastRender = null;
        return notes;
    }
}
