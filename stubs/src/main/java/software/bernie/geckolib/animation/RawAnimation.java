// Stand-in for GeckoLib's RawAnimation: plain, written from the mod's callers.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An ordered list of animation stages, each played once or looped. */
public final class RawAnimation {
    /** One stage: the animation's name and whether it loops (a loop never ends). */
    public record Stage(String animationName, boolean loop) {
    }

    /**
     * A stage holds only a loop flag; GeckoLib's stages carry a loop type and extra wait ticks.
     */
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }
}
