/*
 * Shows one pollen type's forecast row, with its name and one level icon each for today, tomorrow
 * and, in three-day mode, the day after. Tapping an icon shows a Snackbar on the activity's
 * coordinator layout with that day's intensity text, coloured by its level.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolle;

public class PolleViewHolder extends RecyclerView.ViewHolder {
    private MainActivity mainActivity;
    private Context mContext;

    private TextView tv1;
    private ImageView iv1, iv2,iv3;

    public PolleViewHolder(MainActivity mainActivity,final View itemView) {
        super(itemView);

        this.mainActivity = mainActivity;
        this.mContext=mainActivity.getApplicationContext();

        tv1 = (TextView) itemView.findViewById(R.id.tv1);
        iv1 = (ImageView) itemView.findViewById(R.id.iv1);
        iv2 = (ImageView) itemView.findViewById(R.id.iv2);
        iv3 = (ImageView) itemView.findViewById(R.id.iv3);
    }

    /**
     * Each tap handler reads its day's level from jPolle when it is clicked, so it reflects the
     * object bound last.
     */
    public void bind(boolean isThreeDayForecast, final JPolle jPolle) {
        tv1.setText(jPolle.getName());
        iv1.setImageResource(jPolle.getDrawableToday());
        iv2.setImageResource(jPolle.getDrawableTomorrow());

        // In two-day mode the third icon is hidden with GONE, so it takes no space and cannot be
        // tapped.
        if (isThreeDayForecast) {
            iv3.setImageResource(jPolle.getDrawableDayafterTo());
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSnackbar(jPolle.getIntensityString(jPolle.getDayafter_to()), jPolle.getDayafter_to());
                }
            });
            iv3.setVisibility(View.VISIBLE);
        }else iv3.setVisibility(View.GONE);

        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSnackbar(jPolle.getIntensityString(jPolle.getToday()), jPolle.getToday());
            }
        });

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSnackbar(jPolle.getIntensityString(jPolle.getTomorrow()), jPolle.getTomorrow());
            }
        });
    }

    /**
     * Maps levels 0 to 7 onto the matching level background. Levels 1, 6 and 7 use dark text, and
     * the other levels use the primary text colour. Any other level keeps the level 0 defaults.
     */
    private void showSnackbar(String pollenInfo, int level) {
        int backColorID = R.color.dwd_lvl_0;
        int textColorID = R.color.primary_text;
        switch (level) {
            case 0:
                backColorID = R.color.dwd_lvl_0;
                textColorID = R.color.primary_text;
                break;
            case 1:
                backColorID = R.color.dwd_lvl_1;
                textColorID = R.color.primary_text_dark;
                break;
            case 2:
                backColorID = R.color.dwd_lvl_2;
                textColorID = R.color.primary_text;
                break;
            case 3:
                backColorID = R.color.dwd_lvl_3;
                textColorID = R.color.primary_text;
                break;
            case 4:
                backColorID = R.color.dwd_lvl_4;
                textColorID = R.color.primary_text;
                break;
            case 5:
                backColorID = R.color.dwd_lvl_5;
                textColorID = R.color.primary_text;
                break;
            case 6:
                backColorID = R.color.dwd_lvl_6;
                textColorID = R.color.primary_text_dark;
                break;
            case 7:
                backColorID = R.color.dwd_lvl_7;
                textColorID = R.color.primary_text_dark;
                break;
        }
        Snackbar snackbar = Snackbar
                .make(mainActivity.getCoordinatorLayout(), pollenInfo, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(mContext.getResources().getColor(backColorID));
        // The Snackbar's own text view is looked up to override its colour and to centre the
        // message.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(textColorID));
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }
}
