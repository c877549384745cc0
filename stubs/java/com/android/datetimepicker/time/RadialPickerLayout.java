// Stand-in for com.android.datetimepicker.time.RadialPickerLayout (the picker view type passed to OnTimeSetListener).
package com.android.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
