/*
 * Stand-in for the ad SDK, which can't be had here. There is no ad network: it shows no ad and
 * hands control straight back to the host.
 */
package unnamed;

import java.util.Hashtable;

public final class AdLauncher {
    public static boolean initialized = false;

    /**
     * props "showAt" is "start" for the ad at first start and "mid" for the ad before a game.
     */
    public AdLauncher(AdHost host, Hashtable props) {
        initialized = true;
        if ("start".equals(props.get("showAt"))) {
            host.onStart();
        } else if ("mid".equals(props.get("showAt"))) {
            host.onStop();
        }
    }
}
