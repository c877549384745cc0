// Stand-in for the dialTimePicker library's picker.ugurtekbas.com.Picker.TimeChangedListener.
package picker.ugurtekbas.com.Picker;

import java.util.Date;

public interface TimeChangedListener {
    void timeChanged(Date date);
}
