// Stand-in for the WheelView library (com.contrarywind), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.contrarywind.adapter;

/** Supplies the rows shown by a {@link com.contrarywind.view.WheelView}. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
