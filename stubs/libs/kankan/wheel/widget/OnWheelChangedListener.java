// Stand-in for the kankan wheel library (kankan.wheel.widget): told each time a WheelView's
// current item changes, by the user or in code.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
