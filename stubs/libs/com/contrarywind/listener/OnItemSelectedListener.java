// Stand-in for the WheelView library (Android-PickerView): only the members this app calls, written from its callers.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
