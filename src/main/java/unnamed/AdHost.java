/*
 * Declares three lifecycle callbacks, start, stop and pause, for an implementing class.
 */
package unnamed;

public interface AdHost {
    public void onStart();
    public void onStop();
    public void onPause();
}
