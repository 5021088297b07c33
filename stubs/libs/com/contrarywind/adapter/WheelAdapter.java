// Stand-in for the WheelView library (Android-PickerView): only the members this app calls, written from its callers.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
