package app.bus;

/**
 * A message posted on the app's bus: {@link #type} tells what happened, {@link #data} carries its
 * value.
 */
public class BusEvent {

    public int type;

    public Object data;

    public BusEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public void setValue(Object data) {
        this.data = data;
    }
}
