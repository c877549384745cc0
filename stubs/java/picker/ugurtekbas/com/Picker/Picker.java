// Stand-in for the dialTimePicker library's picker.ugurtekbas.com.Picker.Picker: a dial on which the user
// sets a time by dragging the hand (one turn = 12 hours; passing 12 o'clock switches between am and pm).
package picker.ugurtekbas.com.Picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * Only the time getters and the listener are kept; the library's colour setters are absent, so the
 * dial is always drawn in fixed grey and black.
 */
public class Picker extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Minutes since midnight, 0..1439. */
    private int minutes;
    private TimeChangedListener listener;

    public Picker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    public int getCurrentHour() {
        return minutes / 60;
    }

    public int getCurrentMin() {
        return minutes % 60;
    }

    public void setTimeChangedListener(TimeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return action == MotionEvent.ACTION_UP;
        }
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        int dial = (int) Math.round((angle + 360) % 360 * 2) % 720; // minutes on a 12-hour dial
        int oldDial = minutes % 720;
        boolean pm = minutes >= 720;
        if (oldDial > 540 && dial < 180 || oldDial < 180 && dial > 540) {
            pm = !pm; // the hand passed 12 o'clock
        }
        int newMinutes = dial + (pm ? 720 : 0);
        if (newMinutes != minutes) {
            minutes = newMinutes;
            invalidate();
            if (listener != null) {
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, getCurrentHour());
                time.set(Calendar.MINUTE, getCurrentMin());
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);
                listener.timeChanged(time.getTime());
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 30f);
        paint.setColor(0xff808080);
        canvas.drawCircle(cx, cy, radius, paint);
        double angle = Math.toRadians((minutes % 720) / 2.0);
        paint.setColor(0xff000000);
        canvas.drawLine(cx, cy, cx + (float) (Math.sin(angle) * radius), cy - (float) (Math.cos(angle) * radius), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 4f);
        canvas.drawText(String.format(Locale.US, "%02d:%02d", getCurrentHour(), getCurrentMin()), cx, cy + radius / 2f, paint);
    }
}
