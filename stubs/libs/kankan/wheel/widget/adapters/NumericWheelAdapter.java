// Stand-in for the kankan wheel library (kankan.wheel.widget.adapters): the numbers min..max,
// written with a String.format pattern such as "%02d".
package kankan.wheel.widget.adapters;

public class NumericWheelAdapter implements WheelViewAdapter {

    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItemText(int index) {
        return String.format(format, min + index);
    }
}
