package cn.selnorex.l38t.eventbus.base;

/**
 * An app event: a code saying what happened, and what goes with it.
 */
public class EventBusMessage {

    private int type;
    private int code;
    private String msg;
    private Object target;

    public EventBusMessage(int type, int code, String msg, Object target) {
        this.type = type;
        this.code = code;
        this.msg = msg;
        this.target = target;
    }

    public int getCode() {
        return code;
    }

    public Object getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "EventBusMessage{type=" + type + ", code=" + code + ", msg=" + msg + "}";
    }
}
