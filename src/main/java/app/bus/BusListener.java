package app.bus;

public interface BusListener {

    void onEvent(BusEvent busEvent);

    /** Called once the app has finished starting. */
    void onReady();
}
