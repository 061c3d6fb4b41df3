// Stand-in for GeckoLib's DataTicket: plain, written from the mod's callers.
package software.bernie.geckolib.constant.dataticket;

/** A typed key for extra data handed to animation state handlers. */
public final class DataTicket<D> {
    private final String id;

    /**
     * Takes no value class, unlike GeckoLib's constructor, which also asks for one.
     */
    public DataTicket(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
