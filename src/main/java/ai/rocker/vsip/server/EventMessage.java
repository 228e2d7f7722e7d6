/*
 * Event object pairing a text message with an action code; the action starts as ACTION_NETWORK and
 * can be changed later with setAction.
 */
package ai.rocker.vsip.server;

public class EventMessage {

    /**
     * setAction takes any int, so these codes are a convention and are not checked.
     */
    public static final int ACTION_AWARD = 0;
    public static final int ACTION_NETWORK = 1;
    public static final int ACTION_PROMOTE = 2;

    private String mMessage;

    private int mAction;

    public EventMessage(String message) {
        mMessage = message;
        mAction = ACTION_NETWORK;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setAction(int action)
    {
        mAction = action;
    }

    public int getAction()
    {
        return mAction;
    }
}
