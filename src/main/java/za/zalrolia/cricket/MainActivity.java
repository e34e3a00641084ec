/*
 * Displays a ranking table of countries from data passed in the launching intent's extras.
 * onCreate starts a worker thread that reads the screen size and the extras, then posts message
 * codes to the handler, which runs on the main thread and either calls build or shows a toast.
 * build lays out a header, a search box, one row per ranking entry and an ad footer. Each row's
 * view id is derived from its entity name, so JumpToCountry can find the row and scroll to it.
 * When the worker thread fails, the Error flag makes onResume restart LoaderActivity; the refresh
 * menu item restarts it directly.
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
import android.widget.AdapterView.OnItemClickListener;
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

public class MainActivity extends Activity {

	private Thread mainThread; 
	/**
	 * Entries received from the loader; the handler passes this field to build on START_BUILD,
	 * which makes one row per entry.
	 */
	private ArrayList<Sports> list = null;
	/**
	 * Suggestion source for the search box; buildLayout writes each entry's name into the slot
	 * numbered by its rank, and JumpToCountry searches it.
	 */
	private String[] countries;
	/**
	 * Set when the worker thread throws; onResume then relaunches the loader.
	 */
	public boolean Error = false;
	/**
	 * True when the extras mark this launch as a refresh; build then removes existing rows before
	 * adding new ones.
	 */
	private boolean wasRefresh = false;
	/**
	 * Copied from the extras; when true, a REFRESH_FAIL toast is queued right after the build
	 * message.
	 */
	private boolean hasError = false;
	/**
	 * Message codes carried in msg.what from the worker thread to the handler.
	 */
	private final static int START_BUILD = 1;
	private final static int BUILD_FAIL = 0;
	private final static int REFRESH_FAIL = -1;
	/**
	 * Display size in pixels, set by the worker thread and used to size the rank, name and flag
	 * columns.
	 */
	public int screen_width,screen_height;
    
	/**
	 * Created on the main thread with no Looper argument, so its messages are handled there, which
	 * keeps all view building in build on the UI thread. Messages are handled in send order, so
	 * START_BUILD runs before a REFRESH_FAIL that follows it.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Context context = getApplicationContext();
			CharSequence text;
			int duration = Toast.LENGTH_LONG;
			Toast toast;
			switch(msg.what){
			case REFRESH_FAIL:
				text = "Please enable your internet connection then restart the Application to refresh the Rankings. REFRESH";
				toast = Toast.makeText(context, text, duration);
				toast.show();
				break;
			// Reads the list field rather than message contents, so the worker thread must assign
			// list before sending this code.
			case START_BUILD:
				build(list);
				break;
			case BUILD_FAIL:
				text = "Please enable your internet connection then restart the Application to populate the Rankings. BUILD";
				toast = Toast.makeText(context, text, duration);
				toast.show();
				break;
			default:break;
			}
		}
		
	};

    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.rankings);
      // Reading the extras and the display happens off the main thread; results reach the views
      // only through handler messages.
      mainThread = new Thread(){
    	  @SuppressWarnings("unchecked")
		public void run(){
    		  try{

    			  Display display = getWindowManager().getDefaultDisplay(); 
    			  screen_width = display.getWidth();  
    			  screen_height = display.getHeight();
    			  Bundle extras = getIntent().getExtras();
    			  // Without extras there is nothing to show: a BUILD_FAIL toast is queued and the
    			  // throw lands in the catch below, which sets Error.
    			  if(extras==null){
    				  Message msg = Message.obtain();
    				  msg.what = BUILD_FAIL;
    				  handler.sendMessage(msg);
    				  throw new Exception("No data received from loader");
    			  }
    			  // The list extra is cast without a type check; a value of another type throws
    			  // here and also ends in Error.
    			  list = (ArrayList<Sports>)extras.get("list");
    			  countries = extras.getStringArray("countries");
    			  wasRefresh = extras.getBoolean("refresh");
    			  // Boolean extras that are absent read as false.
    			  hasError = extras.getBoolean("hasError");          
    			  Message msg = Message.obtain();
    			  msg.what = START_BUILD;
    			  handler.sendMessage(msg);
    			  if(hasError){
    				  msg = Message.obtain();
    				  msg.what = REFRESH_FAIL;
    				  handler.sendMessage(msg);
    			  }
    		  }catch(Exception ex){
    			  Error = true;
    		  }
    	  }
      };
      mainThread.start();
    }
    
    @Override
    public void onResume(){
        super.onResume();
    	// When the worker thread has set Error, this screen is finished and replaced by a fresh
    	// LoaderActivity launch, with the current sport set on DomReader first.
    	if(Error){
    		DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET);
			Intent i = new Intent();
			i.putExtra("switch", false);
			i.setClassName("za.zalrolia.cricket", "za.zalrolia.cricket.LoaderActivity");
			finish();
			startActivity(i);
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // The refresh item finishes this screen and restarts LoaderActivity with the same
	        // "switch" extra that onResume uses.
	        case R.id.refesh:
	        	Log.d("MainActivity", "Refresh Button clicked");
	        	Intent i = new Intent();
	   		 	i.putExtra("switch", false);
	   		 	i.setClassName("za.zalrolia.cricket", "za.zalrolia.cricket.LoaderActivity");
	   		 	finish();
	   		 	System.gc();
	   		 	startActivity(i);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Rows are added in list order, so the table follows the list's order. The first try block
	 * stops at the first failing row and swallows the exception; the footer has its own try, so
	 * the ad banner is still added when rows fail.
	 */
	public void build(ArrayList<Sports> list){
		try{
			// On a refresh the earlier rows in the main container are removed so they are not
			// shown twice.
			if(wasRefresh){
				LinearLayout main = (LinearLayout)findViewById(R.id.main);
				main.removeAllViews();
			}		
			buildHeader();
			addSearch();			
			for(Sports team:list){
				buildLayout(team);
			}
		}catch(Exception e){

		}
		try{
			buildFooter();
		}catch(Exception e){

		}
	}
	
	
	/**
	 * Builds one header row in the header container, with column widths matching the data rows
	 * made by buildLayout.
	 */
	public void buildHeader(){
		
		TextView rank = new TextView(this);
		rank.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		rank.setText("Rank");
		rank.setGravity(Gravity.CENTER);
		rank.setPadding(3, 6, 3, 6);
		rank.setTextColor(Color.rgb(231, 231, 231));
	    rank.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
	    // Column widths scale with the screen: at 480 px wide the rank column gets (int)(480*0.17)
	    // = 81 px and the name column (int)(480*0.55) = 264 px.
	    rank.setWidth((int)(screen_width*0.17));
	    
	    TextView flag = new TextView(this);
	    flag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	    flag.setText("");
	    flag.setPadding(3, 6, 3, 6);
	    // A fixed 25-pixel blank column sits above the flag images.
	    flag.setWidth(25);
		
		TextView name = new TextView(this);
		name.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		name.setText("Country");
		name.setPadding(3, 6, 3, 6);
		name.setTextColor(Color.rgb(231, 231, 231));
	    name.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
	    name.setWidth((int)(screen_width*0.55));
		
		TextView rating = new TextView(this);
		rating.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		rating.setText("Rating");
		rating.setGravity(Gravity.CENTER);
		rating.setPadding(3, 6, 3, 6);
	    rating.setTextColor(Color.rgb(231, 231, 231));
	    rating.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
	    
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setWeightSum(1f);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		lin.addView(rank);
		lin.addView(flag);
		lin.addView(name);
		lin.addView(rating);
		lin.setGravity(Gravity.CENTER_VERTICAL);
		lin.setBackgroundColor(Color.rgb(31, 31, 31));
		LinearLayout main = (LinearLayout)findViewById(R.id.header);
		main.addView(lin);
		
	}
	
	/**
	 * Builds one table row for an entry and appends it to the main container between two thin
	 * divider strips.
	 */
	public void buildLayout(Sports entry){
		TextView rank = new TextView(this);
		rank.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		String rankDisplay = entry.position;
		// The position string must parse as an integer; e.g. position "3" stores the entity name
		// in countries[3]. A non-numeric position throws, which build catches, so no later rows
		// are added.
		countries[Integer.parseInt(rankDisplay)] = entry.entity;
		rank.setText(rankDisplay);
		rank.setGravity(Gravity.CENTER);
		rank.setPadding(3, 6, 3, 6);
		rank.setTextColor(Color.rgb(0, 0, 0));
	    rank.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
	    rank.setWidth((int)(screen_width*0.17));
		ImageView flag = new ImageView(this);
		flag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		try{
			Intent intent = getIntent();
			// The flag bitmap is looked up by rank, e.g. rank 3 reads "flag_3". A missing flag or
			// any exception here falls back to the placeholder image.
			Bitmap bmp = (Bitmap)intent.getParcelableExtra("flag_"+Integer.parseInt(rankDisplay));
			if(bmp!=null) flag.setImageBitmap(bmp);
			else flag.setImageResource(R.drawable.placeholder);
		}catch(Exception e){
			flag.setImageResource(R.drawable.placeholder);
		}
		flag.setPadding(3, 6, 3, 6);
		flag.setMaxWidth((int)(screen_width*0.96));
		TextView name = new TextView(this);
		name.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		name.setText(entry.entity);
		name.setPadding(3, 6, 3, 6);
		name.setTextColor(Color.rgb(0, 0, 0));
	    name.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
	    name.setWidth((int)(screen_width*0.55));
		
		TextView rating = new TextView(this);
		rating.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		rating.setText(entry.rating);
		rating.setGravity(Gravity.CENTER);
		rating.setPadding(3, 6, 3, 6);
	    rating.setTextColor(Color.rgb(0, 0, 0));
	    rating.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
	    
	    // A 2-pixel light strip above and a 2-pixel dark strip below each row give it a raised
	    // edge.
	    LinearLayout shadowTop = new LinearLayout(this);
	    shadowTop.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    shadowTop.setWeightSum(1f);
	    shadowTop.setOrientation(LinearLayout.VERTICAL);
	    TextView ssTop = new TextView(this);
	    ssTop.setBackgroundColor(Color.rgb(235, 235, 235));
	    ssTop.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	    ssTop.setHeight(2);
	    ssTop.setText("");
	    shadowTop.addView(ssTop);
	    
	    LinearLayout shadowBot = new LinearLayout(this);
	    shadowBot.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    shadowBot.setWeightSum(1f);
	    shadowBot.setOrientation(LinearLayout.VERTICAL);
	    TextView ssBot = new TextView(this);
		ssBot.setBackgroundColor(Color.rgb(105, 105, 105));
		ssBot.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		ssBot.setHeight(2);
		ssBot.setText("");
		shadowBot.addView(ssBot);
	    
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setWeightSum(1f);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		lin.addView(rank);
		lin.addView(flag);
		lin.addView(name);
		lin.addView(rating);
		lin.setGravity(Gravity.CENTER_VERTICAL);
		
		// The row id comes from the entity name's hash with negatives flipped, e.g. a hash of -42
		// gives id 42; JumpToCountry repeats this on the chosen name to find the row. Two names
		// with the same hash share an id.
		int layoutid = entry.entity.hashCode();
		if(layoutid <= 0){layoutid*=-1;}
		lin.setId(layoutid);
		
		LinearLayout main = (LinearLayout)findViewById(R.id.main);
		main.addView(shadowTop);
		main.addView(lin);
		main.addView(shadowBot);
	}
	
	/**
	 * The banner goes into the separate ad container, and its request is loaded after the view has
	 * been attached to the layout.
	 */
	public void buildFooter(){
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setGravity(Gravity.CENTER);
		lin.setWeightSum(1f);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		lin.setBackgroundColor(Color.rgb(0, 0, 0));
		lin.addView(adView);
		LinearLayout main = (LinearLayout)findViewById(R.id.ad);
		main.addView(lin);
		
		AdRequest ar = new AdRequest();
		adView.loadAd(ar);

	}
	
	/**
	 * Suggestions appear once two characters have been typed.
	 */
	public void addSearch(){
		final AutoCompleteTextView auto = (AutoCompleteTextView)findViewById(R.id.txtCountries);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,countries);
		auto.setAdapter(adapter);
		auto.setThreshold(2);
		auto.setClickable(true);
		auto.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            	// After an item is picked, the field holds the chosen suggestion, so its text is
            	// passed as the target country; the field is then cleared.
            	JumpToCountry(auto.getText().toString());
            	auto.setText("");
            }
                

        });
	}
	
	/**
	 * Scrolls the ranking list to the row for the named country.
	 */
	public void JumpToCountry(String selected){
		int index = 0;
		// Walks countries comparing case-insensitively until a name matches.
		while(!countries[index].equalsIgnoreCase(selected)){
			index++;
		}
		// Same id derivation as buildLayout, so the row is found when the text hashes like the
		// entity name, that is, when it matches it exactly.
		int id = selected.hashCode();
		if(id <= 0){id*=-1;}
		LinearLayout lay = (LinearLayout)findViewById(id);
		ScrollView sv = (ScrollView)findViewById(R.id.scroll);
		// getTop is the row's offset within its parent layout and serves as the vertical scroll
		// target.
		int top = lay.getTop();
		try{
			sv.setSmoothScrollingEnabled(true);
			// smoothScrollTo animates the move instead of jumping.
			sv.smoothScrollTo(0, top);
		}catch(Exception e){
			
		}
	}
    
}
