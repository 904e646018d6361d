// Stand-in for the kankan wheel library (kankan.wheel.widget): told when a user's scroll of a
// WheelView starts and when it has settled on an item.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
