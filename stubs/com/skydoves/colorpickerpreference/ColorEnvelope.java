// Stand-in for skydoves ColorPickerPreference 1.0's ColorEnvelope (see ColorPickerView.java): the
// colour picked.
package com.skydoves.colorpickerpreference;

public class ColorEnvelope {

    private final int color;

    ColorEnvelope(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
