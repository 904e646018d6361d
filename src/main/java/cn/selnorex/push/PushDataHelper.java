package cn.selnorex.push;

/** The phone's state as the push service sees it: whether a call is ringing. */
public class PushDataHelper {

    private static PushDataHelper pushDataHelper;
    private volatile boolean incomingCall;

    public static synchronized PushDataHelper getInstance() {
        if (pushDataHelper == null) {
            pushDataHelper = new PushDataHelper();
        }
        return pushDataHelper;
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        this.incomingCall = incomingCall;
    }
}
