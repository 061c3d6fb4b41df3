// Stand-in for GeckoLib's AnimationState: plain, written from the mod's callers.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.dataticket.DataTicket;

/** What a controller's state handler sees for one frame, and its way to set the animation. */
public class AnimationState<T extends GeoAnimatable> {
    private final float limbSwingAmount;
    private final float partialTick;
    private final Map<DataTicket<?>, Object> extraData = new HashMap<>();
    private AnimationController<T> controller;

    /**
     * Takes no animatable, limb swing or moving flag, unlike GeckoLib's state, which has getters
     * for all three.
     */
    public AnimationState(float limbSwingAmount, float partialTick) {
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
    }

    public float getLimbSwingAmount() {
        return limbSwingAmount;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) {
        return (D) extraData.get(ticket);
    }

    public <D> void setData(DataTicket<D> ticket, D data) {
        extraData.put(ticket, data);
    }
}
