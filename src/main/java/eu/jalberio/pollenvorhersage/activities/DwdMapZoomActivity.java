/*
 * Shows one map image full screen with zoom, taking its URL, title and subtitle from the starting
 * intent's extras. onCreate sets the toolbar titles, attaches the zoom handler to the image view,
 * then has Picasso load the URL into that view, with a loading drawable meanwhile and a retry
 * drawable on failure. The toolbar's back arrow and both home menu ids end the activity, and
 * onDestroy releases the zoom handler.
 */
package eu.jalberio.pollenvorhersage.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.jalberio.pollenvorhersage.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DwdMapZoomActivity extends AppCompatActivity{

    /**
     * Keys for the extras onCreate reads: the URL is what Picasso loads, and the other two become
     * the toolbar's title and subtitle.
     */
    public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
    public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    public static final String INTENT_EXTRA_SUBTITLE = "INTENT_EXTRA_SUBTITLE";
    private Context context;
    private Picasso picasso;
    private Toolbar toolbar;
    private ImageView dwdMap;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dwdmapzoom);
        this.context = getApplicationContext();

        this.dwdMap = (ImageView) findViewById(R.id.iv1);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getIntent().getExtras().getString(INTENT_EXTRA_TITLE));
        actionBar.setSubtitle(getIntent().getExtras().getString(INTENT_EXTRA_SUBTITLE));

        // The attacher is set up before Picasso fills the view and refitted once the map or the
        // error image is in, so zoom works on the image shown.
        this.photoViewAttacher = new PhotoViewAttacher(this.dwdMap);
        // Three zoom steps: the fitted size, twice it and four times it.
        this.photoViewAttacher.setScaleLevels(1.0f, 2.0f, 4.0f);
        this.photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        this.picasso = Picasso.with(context);
        this.picasso.setDebugging(false);

        // The loading drawable fills the view until the request ends, and the retry drawable
        // replaces it if the download fails.
        this.picasso.load(getIntent().getExtras().getString(INTENT_EXTRA_URL)).
                placeholder(R.drawable.pollenmap_loading).
                error(R.drawable.pollenmap_retry).
                into(this.dwdMap, new Callback() {
                    @Override
                    public void onSuccess() {
                        photoViewAttacher.update();
                    }

                    @Override
                    public void onError() {
                        photoViewAttacher.update();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the attacher's hold on the image view once the activity is torn down.
        this.photoViewAttacher.cleanup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Both the platform home id and the homeAsUp id close the screen; any other item goes to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.homeAsUp:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


}
