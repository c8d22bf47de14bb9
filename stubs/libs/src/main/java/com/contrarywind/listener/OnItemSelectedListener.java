// Stand-in for the WheelView library (com.contrarywind), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.contrarywind.listener;

/** Told the index a WheelView settled on after the user scrolled it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
