// Stand-in for GeckoLib's AnimatableManager: plain, written from the mod's callers.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** The controllers of one animatable instance, in registration order. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    /** Triggers on the named controller, or on every controller that knows the animation. */
    public void tryTriggerAnimation(@Nullable String controllerName, String animName, double tick) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                controller.tryTriggerAnimation(animName, tick);
            }
        }
    }

    /** Stops the triggered animation of that name (any, when null) on the named controller (every one, when null). */
    public void stopTriggeredAnimation(@Nullable String controllerName, @Nullable String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                controller.stopTriggeredAnimation(animName);
            }
        }
    }

    /** Runs every controller for one frame. */
    public void process(AnimationState<T> state, double tick, ToDoubleFunction<String> lengths) {
        for (AnimationController<T> controller : controllers.values()) {
            controller.process(state, tick, lengths);
        }
    }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... added) {
            Collections.addAll(controllers, added);
            return this;
        }
    }
}
