// Stand-in for GeckoLib's AnimationController: plain, written from the mod's callers.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Runs one animation at a time for an animatable: either the one its state handler sets each
 * frame, or a triggered one, which plays to its end before the handler takes over again. The
 * clock is the animatable's tick count; animation lengths come from the model's animation file.
 * Nothing is drawn, so no blending happens over the transition ticks.
 */
public class AnimationController<T extends GeoAnimatable> {
    private enum State {
        RUNNING,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    private String triggeredName;
    private double startTick = Double.NaN;
    private State animationState = State.STOPPED;
    private String currentStage;
    private boolean finished;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /** Registers an animation that {@link #tryTriggerAnimation} can start by name. */
    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    /** Sets the animation to run; the same animation again keeps its clock. Null stops. */
    public void setAnimation(RawAnimation animation) {
        if (animation == null) {
            stop();
            return;
        }
        if (!animation.equals(currentAnimation) || animationState == State.STOPPED) {
            currentAnimation = animation;
            startTick = Double.NaN;
            finished = false;
        }
        animationState = State.RUNNING;
    }

    /** Starts the named triggerable animation at the given tick, if this controller has it. */
    public void tryTriggerAnimation(String animName, double tick) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return;
        }
        triggeredAnimation = animation;
        triggeredName = animName;
        currentAnimation = animation;
        startTick = tick;
        finished = false;
        animationState = State.RUNNING;
    }

    /** Stops the triggered animation if it is the named one (or any, when null); the handler takes over. */
    public void stopTriggeredAnimation(String animName) {
        if (triggeredAnimation != null && (animName == null || animName.equals(triggeredName))) {
            stop();
        }
    }

    public void stop() {
        currentAnimation = null;
        triggeredAnimation = null;
        triggeredName = null;
        currentStage = null;
        animationState = State.STOPPED;
    }

    /** The name of the animation stage playing at the last {@link #process}, or null. */
    public String getCurrentAnimationName() {
        return animationState == State.RUNNING ? currentStage : null;
    }

    /**
     * One frame: a running triggered animation keeps playing until its stages are done;
     * otherwise the state handler picks the animation. lengths gives an animation's seconds.
     */
    public void process(AnimationState<T> state, double tick, ToDoubleFunction<String> lengths) {
        state.withController(this);
        if (triggeredAnimation != null) {
            advance(tick, lengths);
            if (!finished) {
                return;
            }
            triggeredAnimation = null;
            triggeredName = null;
            currentAnimation = null;
            animationState = State.STOPPED;
        }
        if (handler.handle(state) == PlayState.STOP || currentAnimation == null) {
            stop();
            return;
        }
        advance(tick, lengths);
    }

    private void advance(double tick, ToDoubleFunction<String> lengths) {
        if (Double.isNaN(startTick)) {
            startTick = tick;
        }
        double elapsed = tick - startTick;
        currentStage = null;
        for (RawAnimation.Stage stage : currentAnimation.getAnimationStages()) {
            double length = lengths.applyAsDouble(stage.animationName()) * 20.0;
            if (stage.loop() || elapsed < length) {
                currentStage = stage.animationName();
                finished = false;
                return;
            }
            elapsed -= length;
        }
        finished = true;
    }

    @Override
    public String toString() {
        String playing = getCurrentAnimationName();
        return name + "=" + (playing == null ? "-" : playing) + (triggeredName != null && !finished ? " (triggered " + triggeredName + ")" : "");
    }
}
