// Stand-in for skydoves ColorPickerPreference 1.0's ColorListener (see ColorPickerView.java).
package com.skydoves.colorpickerpreference;

public interface ColorListener {
    void onColorSelected(ColorEnvelope envelope);
}
