package app.network;

/**
 * Ad consent state, as the consent step reports it.
 */
public interface NetworkListener {

    /**
     * The consent check finished.
     *
     * @param canRequestAds whether ads may be requested
     * @param formAvailable whether a consent form is available
     * @param failed        whether the check failed
     */
    void onStatusChanged(boolean canRequestAds, boolean formAvailable, boolean failed);

    void onAvailabilityChanged(boolean available);

    /** Whether ads may be requested changed. */
    void onReadyChanged(boolean ready);
}
