// Stand-in for com.android.datetimepicker.time.TimePickerDialog: a framework DialogFragment that hands on to
// Android's own android.app.TimePickerDialog and gives the chosen time to the registered listener.
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        /** view is null: the time is picked on Android's own picker, not on a RadialPickerLayout. */
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24H = "is_24_hour_view";

    private OnTimeSetListener listener;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_24H, is24HourMode);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    listener.onTimeSet(null, hourOfDay, minute);
                }
            }
        }, args.getInt(KEY_HOUR), args.getInt(KEY_MINUTE), args.getBoolean(KEY_24H));
    }
}
