/*
 * Shared null-object ad meaning no ad; it never expires and releasing it does nothing.
 */
package app.ads;

public class EmptyAd extends LoadedAd {
    public static final LoadedAd EMPTY = new EmptyAd();

    private EmptyAd() {
    }

    @Override
    public void release() {
    }
}
