// Stand-in for the analytics SDK's shared observer set, one observer for each provider of the hub.
package unnamed;

public class FlurryObservers {
    public static FlurryObservers instance;

    public final Object appState = new Object(), session = new Object(), device = new Object(), network = new Object(),
            locale = new Object(), lifecycle = new Object(), timezone = new Object(), reporting = new Object(),
            identity = new Object(), install = new Object(), crash = new Object(), consent = new Object(),
            privacy = new Object(), location = new Object(), notification = new Object();
}
