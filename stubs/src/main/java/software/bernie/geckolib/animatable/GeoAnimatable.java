// Stand-in for GeckoLib's GeoAnimatable: plain, written from the mod's callers.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** Something with GeckoLib animation controllers. */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock in ticks for this animatable, as seen with the related object. */
    default double getTick(Object relatedObject) {
        return relatedObject instanceof Entity entity ? entity.tickCount : 0;
    }
}
