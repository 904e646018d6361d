// Stand-in for the kankan wheel library (kankan.wheel.widget.adapters): a WheelView's items from an array.
package kankan.wheel.widget.adapters;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
