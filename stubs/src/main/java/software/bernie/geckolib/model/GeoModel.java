// Stand-in for GeckoLib's GeoModel: plain, written from the mod's callers.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Names an animatable's model, texture and animation files. The bones come from the model's
 * geo.json (read once per file); animation lengths from the animation file.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> models = new HashMap<>();
    private final Map<ResourceLocation, JsonObject> animationFiles = new HashMap<>();
    private final Set<String> missingAnimations = new TreeSet<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** Called each frame after the controllers ran, to pose bones by code. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** Loads (once) the model file and makes it the one {@link #getBone} reads. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // Kept per model instance after the first classpath read, unlike GeckoLib, which reads
        // from its own cache filled at resource reload.
        currentModel = models.computeIfAbsent(location, BakedGeoModel::load);
        return currentModel;
    }

    /** A bone of the model last loaded by {@link #getBakedModel}. */
    public Optional<GeoBone> getBone(String name) {
        return currentModel == null || name == null ? Optional.empty() : currentModel.getBone(name);
    }

    /**
     * One frame of animation: the instance's controllers run (lengths from the animation file),
     * then {@link #setCustomAnimations}.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, double tick) {
        // No keyframes reach the bones here. GeckoLib's handleAnimations also applies each
        // controller's keyframes to the bones before setCustomAnimations.
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        JsonObject animations = animationFile(getAnimationResource(animatable));
        manager.process(animationState, tick, name -> animationLength(animations, name));
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Animations the controllers asked for that the animation file lacks. */
    public Set<String> getMissingAnimations() {
        return missingAnimations;
    }

    private JsonObject animationFile(ResourceLocation location) {
        return animationFiles.computeIfAbsent(location, file -> {
            JsonObject animations = BakedGeoModel.readJson(file).getAsJsonObject("animations");
            return animations == null ? new JsonObject() : animations;
        });
    }

    /** Seconds: the file's animation_length, else its last keyframe time; 0 when it is missing. */
    private double animationLength(JsonObject animations, String name) {
        JsonObject animation = animations.getAsJsonObject(name);
        if (animation == null) {
            missingAnimations.add(name);
            return 0;
        }
        if (animation.has("animation_length")) {
            return animation.get("animation_length").getAsDouble();
        }
        double last = 0;
        JsonObject bones = animation.getAsJsonObject("bones");
        if (bones != null) {
            for (Map.Entry<String, JsonElement> bone : bones.entrySet()) {
                for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                    if (channel.getValue().isJsonObject()) {
                        for (String time : channel.getValue().getAsJsonObject().keySet()) {
                            last = Math.max(last, Double.parseDouble(time));
                        }
                    }
                }
            }
        }
        return last;
    }
}
