// Stand-in for GeckoLib's PlayState: plain, written from the mod's callers.
package software.bernie.geckolib.animation;

/** What a controller's state handler wants: keep the set animation running, or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
