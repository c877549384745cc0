/*
 * Shows a bar chart for one pollen type, either as a seasonal pollen calendar or as the measured
 * history for one region, chosen by the launching intent. onCreate reads the intent extras, sets
 * the toolbar and title, and fills the chart through PollenManager, which both builds the chart
 * data and styles the chart. The chosen mode is kept in mType, which the options menu reads to
 * decide which menu items show, which legend to open and whether period changes apply. In history
 * mode, setGraphForPeriodOfTime reloads the chart each time the user picks a new period.
 */
package eu.jalberio.pollenvorhersage.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CaptionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PollenGraphActivity extends AppCompatActivity {

	/**
	 * Extra keys the caller puts into the launching intent; onCreate and setGraphForPeriodOfTime
	 * read them from getIntent().getExtras() every time, so the extras must be present.
	 */
	public static final String INTENT_EXTRA_TYPE = "INTENT_EXTRA_TYPE";
	public static final String INTENT_EXTRA_COLUMNREGION = "INTENT_EXTRA_COLUMNREGION";
	public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
	public static final String INTENT_EXTRA_TABLEPOLLE = "INTENT_EXTRA_TABLEPOLLE";
	public static final String INTENT_EXTRA_POLLENREGIONTEXT = "INTENT_EXTRA_POLLENREGIONTEXT";
	public static final String INTENT_EXTRA_POLLE = "INTENT_EXTRA_POLLE";
	/**
	 * Values for INTENT_EXTRA_TYPE. Bundle.getInt returns 0 for a missing key, so an intent
	 * without a type opens the calendar mode.
	 */
	public static final int INTENT_EXTRA_TYPE_POLLENCALENDAR = 0;
	public static final int INTENT_EXTRA_TYPE_POLLENHISTORY = 1;
	/**
	 * Values for INTENT_EXTRA_POLLE, used only in calendar mode; each selects one of
	 * PollenManager's per-pollen bar data getters. A missing key also reads as 0 and selects the
	 * first one.
	 */
	public static final int INTENT_EXTRA_POLLE_HASEL = 0;
	public static final int INTENT_EXTRA_POLLE_ERLE = 1;
	public static final int INTENT_EXTRA_POLLE_BIRKE = 2;
	public static final int INTENT_EXTRA_POLLE_GRAESER = 3;
	public static final int INTENT_EXTRA_POLLE_ROGGEN = 4;
	public static final int INTENT_EXTRA_POLLE_BEIFUSS = 5;
	public static final int INTENT_EXTRA_POLLE_AMBROSIA = 6;
	public static final int INTENT_EXTRA_POLLE_ESCHE = 7;
	/**
	 * Mode set in onCreate. It is only assigned for the two known type values; for any other value
	 * it keeps its default 0 and the menu behaves as in calendar mode, though no chart data was
	 * set.
	 */
	private int mType;
	/**
	 * Reassigned to whatever the PollenManager setup methods return, so later calls style and
	 * redraw that returned chart.
	 */
	private BarChart barChart;
	/**
	 * The application context, not the activity; it is used to build PollenManager, inflate the
	 * legend layout, and make icons.
	 */
	private Context mContext;
	private Toolbar mToolbar;
	private PollenManager mPollenManager;

	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pollengraph);

		// Taken before PollenManager is created, because the manager is built from this context.
		mContext = getApplicationContext();

		// Initialisiere Toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar_pollengraph);
		// The navigation arrow simply closes the activity and returns to the caller.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {

				finish();
			}
		});
		setSupportActionBar(mToolbar);

		mPollenManager = new PollenManager(mContext);

		// Hole ActionBar
		final ActionBar actionBar = getSupportActionBar();
		// Clears every display option except showing the title, then the next two calls turn on
		// the up arrow and the title again.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		final TextView title = (TextView) findViewById(R.id.tv1);
		// The caption above the chart comes straight from INTENT_EXTRA_TITLE; the action bar title
		// is set separately per mode below.
		title.setText(getIntent().getExtras().getString(INTENT_EXTRA_TITLE));

		barChart = (BarChart) findViewById(R.id.bc1);

		switch (getIntent().getExtras().getInt(INTENT_EXTRA_TYPE)) {
			case INTENT_EXTRA_TYPE_POLLENCALENDAR:
				mType = INTENT_EXTRA_TYPE_POLLENCALENDAR;
				actionBar.setTitle(getString(R.string.pollencalendar));
				// Each case loads the data before calling setupBarChartPollenCalendar, so the
				// styling is applied to a chart that already has data. A pollen value outside the
				// known cases leaves the chart without data, but it is still invalidated.
				switch (getIntent().getExtras().getInt(INTENT_EXTRA_POLLE)) {
					case INTENT_EXTRA_POLLE_HASEL:
						barChart.setData(mPollenManager.getHaselBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
					case INTENT_EXTRA_POLLE_ERLE:
						barChart.setData(mPollenManager.getErleBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
					case INTENT_EXTRA_POLLE_BIRKE:
						barChart.setData(mPollenManager.getBirkeBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
					case INTENT_EXTRA_POLLE_GRAESER:
						barChart.setData(mPollenManager.getGraeserBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
					case INTENT_EXTRA_POLLE_ROGGEN:
						barChart.setData(mPollenManager.getRoggenBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
					case INTENT_EXTRA_POLLE_BEIFUSS:
						barChart.setData(mPollenManager.getBeifussBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
					case INTENT_EXTRA_POLLE_AMBROSIA:
						barChart.setData(mPollenManager.getAmbrosiaBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
					case INTENT_EXTRA_POLLE_ESCHE:
						barChart.setData(mPollenManager.getEscheBarData("d.MM", 2.0f));
						barChart = mPollenManager.setupBarChartPollenCalendar(barChart);
						break;
				}
				// Forces the chart to redraw with the new data and styling.
				barChart.invalidate();
				break;
			case INTENT_EXTRA_TYPE_POLLENHISTORY:
				mType = INTENT_EXTRA_TYPE_POLLENHISTORY;
				actionBar.setTitle(getIntent().getExtras().getString(INTENT_EXTRA_POLLENREGIONTEXT));
				// History mode starts with the last 365 days and labels that include the year, the
				// same as the twelve-month menu choice.
				setGraphForPeriodOfTime(365, "d.MM.yy");
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pollengraph, menu);

		// The period menu only makes sense for history data, so it is hidden in calendar mode.
		if (mType == INTENT_EXTRA_TYPE_POLLENCALENDAR) {
			menu.findItem(R.id.action_periodeoftime).setVisible(false);
		} else {
			menu.findItem(R.id.action_periodeoftime).setIcon(getMenuIcon(GoogleMaterial.Icon.gmd_today));
		}

		menu.findItem(R.id.action_caption).setIcon(getMenuIcon(GoogleMaterial.Icon.gmd_info_outline));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Both the framework home id and the app's own homeAsUp id close the activity, so either
		// form of the up button works.
		switch (id) {
			case android.R.id.home: {
				finish();
				return true;
			}
			case R.id.homeAsUp: {
				finish();
				return true;
			}
			case R.id.action_caption: {

				// Both branches build the same dialog layout: a header, an optional top border,
				// one legend row per colour level, an optional bottom border, and a row that opens
				// the data source. Only the rows and the source differ.
				switch (mType) {
					case INTENT_EXTRA_TYPE_POLLENCALENDAR: {

						// On devices without elevation, border items frame the caption
						// entries.
						boolean withOffsets = !supportsViewElevation();

						// Inflated without a parent because the dialog adds the view itself.
						View caption = LayoutInflater.from(mContext).inflate(R.layout.dialog_caption, null);
						RecyclerView recyclerView = (RecyclerView) caption.findViewById(R.id.rv1);
						List<ViewItem> viewItems = new ArrayList<>();
						viewItems.add(new HeaderViewItem(getString(R.string.legende)));
						// Abstandselemente (Typ 12 und 13) nur ohne Elevation-Unterstützung
						if (withOffsets) {
							viewItems.add(new ViewItem(ViewType.BORDERTOP));
						}
						// Calendar legend rows reuse only some level drawables (today, 1, 2, 4,
						// 7), matching the shades the calendar chart shows.
						viewItems.add(new CaptionViewItem(getString(R.string.today), R.drawable.circlelvltoday));
						viewItems.add(new CaptionViewItem(getString(R.string.pollenflugkalender_kein_vorkommen), R.drawable.circlelvl1));
						viewItems.add(new CaptionViewItem(getString(R.string.pollenflugkalender_moegliches_vorkommen), R.drawable.circlelvl2));
						viewItems.add(new CaptionViewItem(getString(R.string.pollenflugkalender_vornachbleute), R.drawable.circlelvl4));
						viewItems.add(new CaptionViewItem(getString(R.string.pollenflugkalender_hauptbluete), R.drawable.circlelvl7));
						if (withOffsets) {
							viewItems.add(new ViewItem(ViewType.BORDERBOTTOM));
						}
						// The action row opens the source page in an external app through the
						// intent from PollenManager.getUrlIntent.
						viewItems.add(new ActionViewItem(getString(R.string.sourcePollenCalendarFragment), GoogleMaterial.Icon.gmd_open_in_new, mContext, new View.OnClickListener() {
							@Override
							public void onClick (View v) {

								startActivity(PollenManager.getUrlIntent("http://de.wikipedia.org/wiki/Pollenkalender"));
							}
						}));

						CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
						recyclerView.setLayoutManager(layoutManager);
						recyclerView.setAdapter(new PollenAdapter(mContext, viewItems));

						// The legend list goes in as the dialog's custom view with a single OK
						// button that closes it.
						new MaterialDialog.Builder(this)
								.customView(caption, false)
								.positiveText(R.string.ok)
								.show();
						return true;
					}
					case INTENT_EXTRA_TYPE_POLLENHISTORY: {

						// Same border rule as the calendar legend: the border rows are added only
						// below API 21.
						boolean withOffsets = !supportsViewElevation();

						View caption = LayoutInflater.from(mContext).inflate(R.layout.dialog_caption, null);
						RecyclerView recyclerView = (RecyclerView) caption.findViewById(R.id.rv1);
						List<ViewItem> viewItems = new ArrayList<>();
						viewItems.add(new HeaderViewItem(getString(R.string.legende)));
						if (withOffsets) {
							viewItems.add(new ViewItem(ViewType.BORDERTOP));
						}
						// History legend rows cover every level drawable from 0 to 7, so each
						// colour the history chart can show has a label.
						viewItems.add(new CaptionViewItem("keine Daten", R.drawable.circlelvl0));
						viewItems.add(new CaptionViewItem("keine Belastung", R.drawable.circlelvl1));
						viewItems.add(new CaptionViewItem("keine bis geringe Belastung", R.drawable.circlelvl2));
						viewItems.add(new CaptionViewItem("geringe Belastung", R.drawable.circlelvl3));
						viewItems.add(new CaptionViewItem("geringe bis mittlere Belastung", R.drawable.circlelvl4));
						viewItems.add(new CaptionViewItem("mittlere Belastung", R.drawable.circlelvl5));
						viewItems.add(new CaptionViewItem("mittlere bis hohe Belastung", R.drawable.circlelvl6));
						viewItems.add(new CaptionViewItem("hohe Belastung", R.drawable.circlelvl7));
						if (withOffsets) {
							viewItems.add(new ViewItem(ViewType.BORDERBOTTOM));
						}
						viewItems.add(new ActionViewItem(getString(R.string.sourcePollenHistoryFragment), GoogleMaterial.Icon.gmd_open_in_new, mContext, new View.OnClickListener() {
							@Override
							public void onClick (View v) {

								startActivity(PollenManager.getUrlIntent("http://www.dwd.de/pollenflug"));
							}
						}));


						CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
						recyclerView.setLayoutManager(layoutManager);
						recyclerView.setAdapter(new PollenAdapter(mContext, viewItems));

						new MaterialDialog.Builder(this)
								.customView(caption, false)
								.positiveText(R.string.ok)
								.show();
						return true;
					}
				}
				// Reached only if mType holds neither known mode; the click still counts as
				// handled.
				return true;
			}
			// Each period choice reloads the chart only in history mode; the mType check keeps
			// calendar mode unchanged even though the menu item is hidden there. Periods up to six
			// months use day and month labels; twelve months and unlimited add the year.
			case R.id.action_submenuperiodeOfTimeLastWeek:
				if (mType == INTENT_EXTRA_TYPE_POLLENHISTORY) setGraphForPeriodOfTime(7, "d.MM");
				return true;
			case R.id.action_submenuperiodeOfTimeLastThirtyDays:
				if (mType == INTENT_EXTRA_TYPE_POLLENHISTORY) setGraphForPeriodOfTime(30, "d.MM");
				return true;
			case R.id.action_submenuPeriodeOfTimeLastThreeMonths:
				if (mType == INTENT_EXTRA_TYPE_POLLENHISTORY) setGraphForPeriodOfTime(90, "d.MM");
				return true;
			case R.id.action_submenuPeriodeOfTimeLastSixMonths:
				if (mType == INTENT_EXTRA_TYPE_POLLENHISTORY)
					setGraphForPeriodOfTime(180, "d.MM");
				return true;
			case R.id.action_submenuPeriodeOfTimeLastTwelveMonths:
				if (mType == INTENT_EXTRA_TYPE_POLLENHISTORY)
					setGraphForPeriodOfTime(365, "d.MM.yy");
				return true;
			case R.id.action_submenuPeriodeOfTimeUnlimited:
				// A period of 0 means no start limit, so setGraphForPeriodOfTime loads the whole
				// stored history.
				if (mType == INTENT_EXTRA_TYPE_POLLENHISTORY) setGraphForPeriodOfTime(0, "d.MM.yy");
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes a 20dp icon tinted with the app's dark primary text colour, used for the toolbar menu
	 * items.
	 */
	public Drawable getMenuIcon (IIcon icon) {

		return new IconicsDrawable(mContext).icon(icon).color(getResources().getColor(R.color.primary_text_dark)).sizeDp(20);

	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Replaces the history chart's data with rows from the pollen table and region column named in
	 * the intent, limited to the last periodeInDays days, or with no limit when it is 0.
	 * labelFormat is passed on to format the x-axis date labels.
	 */
	private void setGraphForPeriodOfTime (int periodeInDays, String labelFormat) {

		if (periodeInDays != 0) {
			// The start is midnight of today in that zone, moved back periodeInDays days.
			// Milliseconds are not reset, but integer division by 1000 drops them. Example: at
			// 14:35:12.480 with 7 days, the calendar becomes 00:00:00.480 seven days earlier, and
			// the division gives the whole second of that midnight.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.add(Calendar.DAY_OF_MONTH, -periodeInDays);
			long startTimeStamp = calendar.getTimeInMillis() / 1000;

			// The region column is given both to the query and to the bar data builder, which
			// reads its values from that column of the cursor.
			barChart.setData(mPollenManager.getBarDataForPollenHistoryCursor(mPollenManager.getCursorHistoryForPolleRegionSinceTimestamp(getIntent().getExtras().getString(INTENT_EXTRA_TABLEPOLLE),
					getIntent().getExtras().getString(INTENT_EXTRA_COLUMNREGION), startTimeStamp),
					getIntent().getExtras().getString(INTENT_EXTRA_COLUMNREGION),
					labelFormat, 2.0f));
		} else {
			barChart.setData(mPollenManager.getBarDataForPollenHistoryCursor(mPollenManager.getCursorHistoryForPolleRegion(getIntent().getExtras().getString(INTENT_EXTRA_TABLEPOLLE),
					getIntent().getExtras().getString(INTENT_EXTRA_COLUMNREGION)),
					getIntent().getExtras().getString(INTENT_EXTRA_COLUMNREGION),
					labelFormat, 2.0f));
		}


		// Styling is applied after the data is set, the same order as in calendar mode, then the
		// chart is redrawn.
		barChart = mPollenManager.setupBarChartPollenHistory(barChart);
		barChart.invalidate();
	}

	/**
	 * True from API 21 (Lollipop) on; the legend dialogs add border rows only when this is false.
	 */
	public boolean supportsViewElevation () {
		// Für API Level 21 und höher können Views Elevations in ihrer Z-Position besitzen.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
