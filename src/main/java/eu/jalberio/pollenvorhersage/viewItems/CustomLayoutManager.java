package eu.jalberio.pollenvorhersage.viewItems;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager. Given a display height, it lays out that many extra pixels of rows
 * ahead, so charts and map images are ready before they scroll in.
 */
public class CustomLayoutManager extends LinearLayoutManager {

    private int mExtraLayoutSpace = -1;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    public CustomLayoutManager(Context context, int displayHeight) {
        super(context);
        this.mExtraLayoutSpace = displayHeight;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (mExtraLayoutSpace > 0) {
            return mExtraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }
}
