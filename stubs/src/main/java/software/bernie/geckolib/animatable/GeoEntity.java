// Stand-in for GeckoLib's GeoEntity: plain, written from the mod's callers.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** A GeckoLib animatable entity; its animation manager is keyed by the entity id. */
public interface GeoEntity extends GeoAnimatable {
    /**
     * Starts a triggerable animation on the named controller (any controller that knows the
     * name when null). Server and client share one process here, so it acts at once.
     */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        Entity entity = (Entity) this;
        getAnimatableInstanceCache().getManagerForId(entity.getId())
                .tryTriggerAnimation(controllerName, animName, getTick(entity));
    }

    /** Stops that triggered animation (any, when null) on the named controller (every one, when null). */
    default void stopTriggeredAnimation(@Nullable String controllerName, @Nullable String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId())
                .stopTriggeredAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object relatedObject) {
        return ((Entity) this).tickCount;
    }
}
