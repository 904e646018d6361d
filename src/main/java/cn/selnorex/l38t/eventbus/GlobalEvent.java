/*
 * An app-wide EventBus message built from a code alone, with type 0 and no message or target, as
 * GlobalApp posts for the band's camera key.
 */
package cn.selnorex.l38t.eventbus;

import cn.selnorex.l38t.eventbus.base.EventBusMessage;

public class GlobalEvent extends EventBusMessage {

    public GlobalEvent(int code) {
        this(0, code, null, null);
    }

    public GlobalEvent(int type, int code, String msg, Object target) {
        super(type, code, msg, target);
    }
}
