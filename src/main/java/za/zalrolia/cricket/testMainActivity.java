/*
 * Shows a ranked table of test cricket teams from data that a loader activity passes in as intent
 * extras. In onCreate a worker thread reads the extras and posts message codes to the handler. On
 * START_BUILD the handler builds, on the UI thread, a header, a search box, one row per entry and
 * an ad footer. Each row gets a view id from the absolute hash of its team name, so a search pick
 * can find the row and scroll to it. If the thread fails, the Error flag makes onResume relaunch
 * the loader activity.
 */
package za.zalrolia.cricket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import za.zalrolia.ratings.utils.DomReader;
import za.zalrolia.ratings.utils.Sports;
import za.zalrolia.ratings.utils.SportsFactory;

public class testMainActivity extends Activity {

	/**
	 * Worker started in onCreate; it only reads extras and posts messages, and leaves all view
	 * work to the handler.
	 */
	private Thread mainThread;
	/**
	 * Assigned by the worker before START_BUILD is sent, so the handler sees it when it calls
	 * build.
	 */
	private ArrayList<Sports> list = null;
	public int screen_width;
	public int screen_height;
	/**
	 * Set by the worker when it throws; only acts if it is already true when onResume runs.
	 */
	public boolean Error = false;
	private boolean wasRefresh = false;
	private boolean hasError = false;
	/**
	 * Message codes for handler.handleMessage. REFRESH_FAIL and BUILD_FAIL each show a toast, and
	 * START_BUILD builds the table.
	 */
	private static final int REFRESH_FAIL = -1;
	private static final int BUILD_FAIL = 0;
	private static final int START_BUILD = 1;
	/**
	 * Suggestion source for the search box; buildLayout writes each team name into the slot at its
	 * rank, and JumpToCountry scans it.
	 */
	private String[] countries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rankings);
		mainThread = new Thread() {
			public void run() {
				try {

					Display display = getWindowManager().getDefaultDisplay();
					screen_width = display.getWidth();
					screen_height = display.getHeight();

					Bundle extras = getIntent().getExtras();
					// Without extras, the worker sends BUILD_FAIL for the toast and then throws so
					// that the catch sets Error.
					if (extras == null) {
						Message msg = Message.obtain();
						msg.what = BUILD_FAIL;
						handler.sendMessage(msg);
						throw new Exception("No data received from loader");
					}
					// get objects from intent
					list = (ArrayList<Sports>) extras.get("testList");
					countries = extras.getStringArray("countries");
					wasRefresh = extras.getBoolean("refresh");
					hasError = extras.getBoolean("hasError");
					// Sent only after list and countries are assigned, so build never reads them
					// before they are set.
					Message msg = Message.obtain();
					msg.what = START_BUILD;
					handler.sendMessage(msg);
					
					// Posted from the same thread after START_BUILD, so the refresh warning is
					// handled after the table is built.
					if(hasError){
						msg = Message.obtain();
						msg.what = REFRESH_FAIL;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					Error = true;
				}
			}
		};
		mainThread.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Relaunches LoaderActivity for test cricket with "switch" false; finish() comes first so
		// this screen leaves the back stack.
		if(Error){
			DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET_TEST);
		Intent i = new Intent();
		i.putExtra("switch", false);
		i.setClassName("za.zalrolia.cricket",
				"za.zalrolia.cricket.LoaderActivity");
		finish();
		startActivity(i);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CharSequence text;

			Context context = getApplicationContext();
			int duration = Toast.LENGTH_LONG;
			Toast toast;

			switch (msg.what) {
			case START_BUILD:
				build(list);
				break;
			case BUILD_FAIL:
				text = "Please enable your internet connection then restart the Application to populate the Rankings.";
				duration = Toast.LENGTH_LONG;

				toast = Toast.makeText(context, text, duration);
				toast.show();
				
				break;
			case REFRESH_FAIL:
				text = "Please enable your internet connection then restart the Application to refresh the Rankings.";
				duration = Toast.LENGTH_LONG;

				toast = Toast.makeText(context, text, duration);
				toast.show();
				break;
			}

		}
	};

	/**
	 * A refresh clears the rows in R.id.main before rebuilding. An exception in any row stops the
	 * remaining rows, and the footer sits in its own try so it is still attempted.
	 */
	public void build(ArrayList<Sports> list) {

		try {
			if (wasRefresh) {
				LinearLayout main = (LinearLayout) findViewById(R.id.main);
				main.removeAllViews();

			}
			buildHeader();
			addSearch();
			for (Sports entry : list) // build sports view
			{
				buildLayout(entry);
			}

		} catch (Exception e) {
		}
		try {
			buildFooter();
		} catch (Exception e) {
		}

	}

	/**
	 * Column widths are fractions of the screen width, e.g. 480 px gives rank (int)(480*0.17)=81
	 * and name (int)(480*0.55)=264; the flag column is a fixed 25 px and rating takes its natural
	 * width.
	 */
	public void buildHeader() {

		TextView rankTV = new TextView(this);
		rankTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		rankTV.setText("Rank");
		rankTV.setGravity(Gravity.CENTER);
		rankTV.setPadding(3, 6, 3, 6);
		rankTV.setTextColor(Color.rgb(231, 231, 231));
		rankTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		rankTV.setWidth((int) (screen_width * 0.17));

		TextView flagTV = new TextView(this);
		flagTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		flagTV.setText("");

		flagTV.setPadding(3, 6, 3, 6);
		flagTV.setWidth(25);

		TextView nameTV = new TextView(this);
		nameTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		nameTV.setText("Country");

		nameTV.setPadding(3, 6, 3, 6);
		nameTV.setTextColor(Color.rgb(231, 231, 231));
		nameTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		nameTV.setWidth((int) (screen_width * 0.55));

		TextView ratingTV = new TextView(this);
		ratingTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		ratingTV.setText("Rating");
		ratingTV.setGravity(Gravity.CENTER);
		ratingTV.setPadding(3, 6, 3, 6);
		ratingTV.setTextColor(Color.rgb(231, 231, 231));
		ratingTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));

		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setWeightSum(1f);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		lin.addView(rankTV);
		lin.addView(flagTV);
		lin.addView(nameTV);
		lin.addView(ratingTV);
		lin.setGravity(Gravity.CENTER_VERTICAL);

		lin.setBackgroundColor(Color.rgb(31, 31, 31));

		// Goes into R.id.header, which build does not clear on refresh.
		LinearLayout main = (LinearLayout) findViewById(R.id.header);
		main.addView(lin);
	}

	/**
	 * Adds one row for a team, framed by 2 px light and dark lines. Row widths match buildHeader,
	 * so columns line up.
	 */
	public void buildLayout(Sports entry) {

		TextView rankTV = new TextView(this);
		rankTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		String rankDisplay = entry.position;
		// position must parse as an int inside the countries bounds; otherwise this throws, the
		// row is not added, and build stops adding rows.
		countries[Integer.parseInt(rankDisplay)] = entry.entity;
		rankTV.setText(rankDisplay);
		rankTV.setGravity(Gravity.CENTER);
		rankTV.setPadding(3, 6, 3, 6);
		rankTV.setTextColor(Color.rgb(0, 0, 0));
		rankTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		rankTV.setWidth((int) (screen_width * 0.17));

		ImageView flagIV = new ImageView(this);
		flagIV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		try {
			Intent intent = getIntent();
			// The flag extra is keyed by rank, e.g. "testFlag_3". The placeholder is used when there
			// is none or this lookup throws.
			Bitmap bitmap = (Bitmap) intent.getParcelableExtra("testFlag_"
					+ Integer.parseInt(rankDisplay));
			if (bitmap != null)
				flagIV.setImageBitmap(bitmap);
			else
				flagIV.setImageResource(R.drawable.placeholder);

		} catch (Exception e) {
			flagIV.setImageResource(R.drawable.placeholder);
		}

		flagIV.setPadding(3, 6, 3, 6);
		// Caps the flag at 96% of the screen width.
		flagIV.setMaxWidth((int) (screen_width * 0.96));

		TextView nameTV = new TextView(this);
		nameTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		nameTV.setText(entry.entity);

		nameTV.setPadding(3, 6, 3, 6);
		nameTV.setTextColor(Color.rgb(0, 0, 0));
		nameTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		nameTV.setWidth((int) (screen_width * 0.55));

		TextView ratingTV = new TextView(this);
		ratingTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		ratingTV.setText(entry.rating);
		ratingTV.setGravity(Gravity.CENTER);
		ratingTV.setPadding(3, 6, 3, 6);
		ratingTV.setTextColor(Color.rgb(0, 0, 0));
		ratingTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));

		// Build shadow
		LinearLayout shadowTop = new LinearLayout(this);
		shadowTop.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		shadowTop.setWeightSum(1f);
		shadowTop.setOrientation(LinearLayout.VERTICAL);

		TextView lightShadowTV = new TextView(this);
		lightShadowTV.setBackgroundColor(Color.rgb(235, 235, 235));
		lightShadowTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		lightShadowTV.setHeight(2);
		lightShadowTV.setText("");

		shadowTop.addView(lightShadowTV);

		LinearLayout shadowBot = new LinearLayout(this);
		shadowBot.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		shadowBot.setWeightSum(1f);
		shadowBot.setOrientation(LinearLayout.VERTICAL);

		TextView darkShadowTV = new TextView(this);
		darkShadowTV.setBackgroundColor(Color.rgb(105, 105, 105));
		darkShadowTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		darkShadowTV.setHeight(2);
		darkShadowTV.setText("");

		shadowBot.addView(darkShadowTV);

		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setWeightSum(1f);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		lin.addView(rankTV);
		lin.addView(flagIV);
		lin.addView(nameTV);
		lin.addView(ratingTV);
		lin.setGravity(Gravity.CENTER_VERTICAL);

		// Same formula as JumpToCountry, so a search finds this row by its name. E.g. hash -12345
		// gives id 12345, and 0 stays 0. Integer.MIN_VALUE times -1 overflows back to itself and
		// stays negative.
		int layoutid = entry.entity.hashCode();
		if (layoutid <= 0)
			layoutid = layoutid * -1;
		lin.setId(layoutid);

		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.addView(shadowTop);
		main.addView(lin);
		main.addView(shadowBot);
	}

	public void buildFooter() {

		// The banner goes into R.id.ad, and the ad is requested only after the view is attached.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setGravity(Gravity.CENTER);
		lin.setWeightSum(1f);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		lin.setBackgroundColor(Color.rgb(0, 0, 0));
		lin.addView(adView);

		LinearLayout main = (LinearLayout) findViewById(R.id.ad);
		main.addView(lin);

		AdRequest ar = new AdRequest();
		adView.loadAd(ar);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Restarts the loader with "switch" false to fetch fresh rankings, finishing this activity
		// first.
		case R.id.refesh:
			Log.d("MainActivity", "Refresh Button clicked");
			Intent i = new Intent();
			i.putExtra("switch", false);
			i.setClassName("za.zalrolia.cricket",
					"za.zalrolia.cricket.LoaderActivity");
			finish();
			System.gc();
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}

	}

	/**
	 * Suggestions show after two typed characters; on a pick, the box holds the chosen name, which
	 * is passed to JumpToCountry and then cleared.
	 */
	public void addSearch() {

		final AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.txtCountries);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, countries);
		auto.setAdapter(adapter);
		auto.setThreshold(2);
		auto.setClickable(true);

		auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JumpToCountry(auto.getText().toString());
				auto.setText("");
			}
		});

	}

	public void JumpToCountry(String selected) {

		int index;

		// Stops at the first case-insensitive match. With no match the index runs past the end and
		// throws ArrayIndexOutOfBoundsException.
		for (index = 0; !countries[index].equalsIgnoreCase(selected); index++)
			;// count elements until found

		// Find layout relative to selection
		int id = selected.hashCode();
		if (id <= 0)
			id = id * -1;
		LinearLayout lay = (LinearLayout) findViewById(id);

		// find scroll view, get order of layout and scroll to layout
		ScrollView sv = (ScrollView) this.findViewById(R.id.scroll);
		// The row's top offset within its parent is used as the scroll target.
		int top = lay.getTop();
		try {
			sv.setSmoothScrollingEnabled(true);
			sv.smoothScrollTo(0, top);

		} catch (Exception e) {

		}

	}
}
