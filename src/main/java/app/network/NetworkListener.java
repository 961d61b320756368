package app.network;

/**
 * Ad consent state, as the consent step reports it.
 */
public interface NetworkListener {

    /**
     * The consent check finished.
     *
     * @param first  whether ads may be requested
     * @param second whether a consent form is available
     * @param third  whether the check failed
     */
    void onStatusChanged(boolean first, boolean second, boolean third);

    void onAvailabilityChanged(boolean available);

    /** Whether ads may be requested changed. */
    void onReadyChanged(boolean ready);
}
