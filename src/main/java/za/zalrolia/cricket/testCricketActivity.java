/*
 * Shows the list that DomReader returns for the sport chosen in onCreate as a table of rows (rank,
 * flag, name, rating) under a header, with a banner ad and a search box that scrolls to a chosen
 * row. startup measures the screen, then build fills R.id.main and the countries array that
 * addSearch gives to the search box. A menu refresh runs DomReader.refresh on a worker thread and
 * reports back through handler, which rebuilds the rows, closes the progress dialog or shows a
 * failure toast. A failure sets internet_fail, and onResume then clears the rows and runs startup
 * again. Flags are read from app-private files and downloaded when no file exists.
 */
package za.zalrolia.cricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import za.zalrolia.ratings.utils.DomReader;
import za.zalrolia.ratings.utils.Sports;
import za.zalrolia.ratings.utils.SportsFactory;

@SuppressWarnings({ "deprecation", "unused" })
	public class testCricketActivity extends Activity {
	/**
	 * Threads and handlers private fields
	 */
	private ProgressDialog pd;
	// Message codes for handler: a finished refresh, a build that has ended, and a failed load or
	// refresh.
	private static final int UPDATE_COMPLETE=0;
	private static final int DISMISS_DIALOG =1;
	private static final int UPDATE_FAILED=2;
	/**
	 * Global values
	 */
public int screen_height;
// Screen size in pixels, read in startup before build so that column widths can be fractions of
// it.
public int screen_width;
public LinearLayout lin;
// Set by the UPDATE_FAILED message and cleared by a startup or build that gets through; onResume
// retries only while it is true.
public boolean internet_fail=false;
// Set when DomReader returns no list and not reset in this class; startup posts UPDATE_FAILED for
// a caught exception only once it is true.
public boolean errorMessage=false;
// Search names indexed by rank: slot 0 holds the empty string and slot n holds the entry ranked n,
// so the length is the list size plus one.
public String[] countries;
public ScrollView sv;
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The sport is set statically on DomReader before build creates the DomReader that
	        // reads the list.
	        DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET_TEST);
	        setContentView(R.layout.rankings);
	        // false means this first build also adds the header.
	        startup(false);
	    }
  
	  // Reads the screen size first because build sizes its columns from it. If build or addSearch
	  // throws, the failure is reported only when errorMessage is already set; otherwise the
	  // exception is dropped and internet_fail keeps its value.
	  public void startup(boolean rebuild){
		  Display display = getWindowManager().getDefaultDisplay(); 
			screen_width = display.getWidth(); 
			screen_height=display.getHeight();
		//--------------------------------------------------------------------
				try{
					//Build the list and the search box
						build(rebuild);
					addSearch();
					internet_fail=false;
				} catch (Exception e) {
					if(errorMessage){
						Message msg=Message.obtain();
						msg.what = testCricketActivity.UPDATE_FAILED;
						handler.sendMessage(msg);
					}
					}
	  }
	  @Override
	  public void onResume(){
		  super.onResume();
		  // Retries the full startup only after UPDATE_FAILED marked the network as failed.
		  // rebuild=true keeps the header from being added twice; the rows of an earlier build
		  // are cleared first.
		  if(internet_fail){
			  ((LinearLayout) findViewById(R.id.main)).removeAllViews();
			  startup(true);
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
	              case R.id.refesh:
	              	// The dialog is shown before the thread starts, so pd is set when handler
	              	// later dismisses it; after a completed refresh that happens through rebuild,
	              	// whose build posts DISMISS_DIALOG.
	              	pd = ProgressDialog.show(this, "", "Refreshing...");
	  		try{
	  			// The refresh runs off the UI thread and only posts a message; handler does all
	  			// view work on the thread it was created on.
	  			new Thread(new Runnable() {
	  				public void run() {
	  					try{
	  					DomReader.refresh(getApplicationContext());
	  					Message msg=Message.obtain();
	  					msg.what = UPDATE_COMPLETE;
	  					handler.sendMessage(msg);
	  					}catch(Exception e){
	  						Message msg=Message.obtain();
	  						msg.what = UPDATE_FAILED;
	  						handler.sendMessage(msg);
	  					}
	  				}
	  			}).start();
	  		}catch(Exception e){
	  				}
	                 return true;
	              default:
	                  return super.onOptionsItemSelected(item);
	          }
	  }
	// Called by handler after a completed refresh: clears the rows and builds them again without
	// adding a second header.
	public void rebuild(){
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.removeAllViews();
		build(true);
		// The search is given the new list's names, which JumpToCountry looks up.
		addSearch();
	}
	// Numbers the entries 1, 2, 3 in list order, replacing each position, then fills countries and
	// adds one row per entry. Any exception is logged and swallowed. The ad and the DISMISS_DIALOG
	// message follow in every case, so a waiting progress dialog closes even when the list could
	// not be read.
	public void build(boolean rebuild){
	//---------------------------------------------------------------------	  
	ArrayList<Sports> sportlist;
		try {
			// The header lives in R.id.header, which rebuild does not clear, so adding it again
			// would duplicate it. It is built before the list is read, so a screen whose list
			// fails still has it when a later startup(true) adds the rows.
			if(!rebuild)buildHeader();
			Log.d("SoccerActivity","Retrieving sports data from model");
			 DomReader domr = new DomReader(this.getApplicationContext());
			 sportlist = domr.getSportList();
			 Log.d("SoccerActivity","Retrieved data from success");
		
			 if(sportlist != null){
					// Positions come from list order: a list of three entries gets "1", "2" and
					// "3", which buildLayout parses back into indexes of countries.
					ArrayList<Sports> newSports= new ArrayList<Sports>();
					int count=1;
					 for (Sports current : sportlist) {
						 current.position=""+count;
						 newSports.add(current);
						 count++; 
					}
					 sportlist=newSports;
			 }else{
				 // With no list, errorMessage is set and the size call below throws into the
				 // catch, so countries and the rows stay as they were.
				 Log.e("ERROR","IT WAS NULL");
				 errorMessage=true;
			 }
			 countries=new String[sportlist.size()+1];
			 countries[0]="";
			 for (Sports current : sportlist) {
				 buildLayout(current);
			 }
			 // A build that reaches this point counts as a working connection.
			 if(internet_fail){
				 internet_fail=false;
			 }
			} catch (Exception e) {
				Log.e("SoccerActivity", "Error"+e.getMessage());
				e.printStackTrace();
			}
		  try{
			  buildAdd();
		  }catch(Exception e){
			  
		  }
		  	Message msg;
			msg=Message.obtain();
			msg.what = DISMISS_DIALOG;
			handler.sendMessage(msg);
	}
    // Puts the banner in a centred black row inside R.id.ad; the request marks the emulator as a
    // test device.
    public void buildAdd(){
    	AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

    	LinearLayout lin=new LinearLayout(this);
    	lin.setOrientation(LinearLayout.HORIZONTAL);
    	lin.setGravity(Gravity.CENTER);
    	lin.setWeightSum(1);
    	lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
     	LayoutParams.WRAP_CONTENT));
    	lin.setBackgroundColor(Color.rgb(0,0,0));
    	lin.addView(adView);
    	LinearLayout main = (LinearLayout) findViewById(R.id.ad);
    	// One banner: a rebuild replaces the one that is there.
    	main.removeAllViews();
    	main.addView(lin);
    	AdRequest ar=new AdRequest();
    	ar.addTestDevice(AdRequest.TEST_EMULATOR);
    	adView.loadAd(ar);
    }
	// Header widths match the row columns: rank gets 17% of the screen and name 55%, e.g. a 480 px
	// screen gives (int)81.6 = 81 and 264 px. The flag column is a blank 25 px label, and rating
	// takes what is left. The header goes into R.id.header, not R.id.main.
	public void buildHeader(){
		
		TextView rankTV = new TextView(this);
			rankTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT));
			rankTV.setText("Rank");
			rankTV.setGravity(Gravity.CENTER);
			rankTV.setPadding(3, 6, 3, 6);
			rankTV.setTextColor(Color.rgb(231, 231, 231));
			rankTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
			rankTV.setWidth((int)(0.17*screen_width));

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
			nameTV.setWidth((int)(0.55*screen_width));
			
			TextView ratingTV = new TextView(this);
			ratingTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT));
			ratingTV.setText("Rating");
			ratingTV.setGravity(Gravity.CENTER);
			ratingTV.setPadding(3, 6, 3, 6);
			ratingTV.setTextColor(Color.rgb(231, 231, 231));
			ratingTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
			
			LinearLayout lin=new LinearLayout(this);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			lin.setWeightSum(1);
			lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.WRAP_CONTENT));
			lin.addView(rankTV);
			lin.addView(flagTV);
			lin.addView(nameTV);
			lin.addView(ratingTV);
			lin.setGravity(Gravity.CENTER_VERTICAL);
			lin.setBackgroundColor(Color.rgb(31,31,31));
			LinearLayout main = (LinearLayout) findViewById(R.id.header);
			main.addView(lin);
			
	}
	// For each entry, adds three views to R.id.main: a 2 px light line, the row, and a 2 px dark
	// line that frame it. It also stores entry.entity in countries at the parsed rank. The
	// position must therefore be a number from 1 to countries.length - 1; otherwise the parse or
	// the index throws into build's catch, and no later rows are added.
	public void buildLayout(Sports entry){
		//------------------------------------- Rank
		TextView rankTV = new TextView(this);
		rankTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT));
		int rank=Integer.parseInt(entry.position);
		String rankDisplay=entry.position;
		countries[rank]=entry.entity;
		rankTV.setText(rankDisplay);
		rankTV.setGravity(Gravity.CENTER);
		rankTV.setPadding(3, 6, 3, 6);
		rankTV.setTextColor(Color.rgb(0, 0, 0));
		rankTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		rankTV.setWidth((int)(0.17*screen_width));
		//----------------------------------------- Flag
		ImageView flagIV = new ImageView(this);
		flagIV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT));
		
		// The bundled placeholder image is used when getImage returns null.
		Bitmap flagBM=getImage(entry);
		if(flagBM!=null){
			flagIV.setImageBitmap(flagBM);
		}else{
			flagIV.setImageResource(R.drawable.placeholder);
		}
		flagIV.setPadding(3, 6, 3, 6);
		// The flag may be at most 96% of the screen width.
		flagIV.setMaxWidth((int)(screen_width*0.96));
		//---------------------------------------------Team Name
		TextView nameTV = new TextView(this);
		nameTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT));
		nameTV.setText(entry.entity);
		nameTV.setPadding(3, 6, 3, 6);
		nameTV.setTextColor(Color.rgb(0, 0, 0));
		nameTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		nameTV.setWidth((int)(0.55*screen_width));
		//--------------------------------------------Team Rating
		TextView ratingTV = new TextView(this);
		ratingTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT));
		ratingTV.setText(entry.rating);
		ratingTV.setGravity(Gravity.CENTER);
		ratingTV.setPadding(3, 6, 3, 6);
		ratingTV.setTextColor(Color.rgb(0, 0, 0));
		ratingTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
//-------------------------------------------------------------------------------------
		LinearLayout shadowTop=new LinearLayout(this);
		shadowTop.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			 	LayoutParams.WRAP_CONTENT));
		shadowTop.setWeightSum(1);
		shadowTop.setOrientation(LinearLayout.VERTICAL);
		TextView lightShadowTV=new TextView(this);
		lightShadowTV.setBackgroundColor(Color.rgb(235, 235, 235));
			lightShadowTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			 	LayoutParams.FILL_PARENT));
			lightShadowTV.setHeight(2);
			lightShadowTV.setText("");
			shadowTop.addView(lightShadowTV);
		//----------------------------Bottom shadow
			LinearLayout shadowBot=new LinearLayout(this);
			shadowBot.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			 	LayoutParams.WRAP_CONTENT));
			shadowBot.setWeightSum(1);
			shadowBot.setOrientation(LinearLayout.VERTICAL);
			TextView darkShadowTV=new TextView(this);
			darkShadowTV.setBackgroundColor(Color.rgb(105, 105, 105));
			darkShadowTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			 	LayoutParams.FILL_PARENT));
			darkShadowTV.setHeight(2);
			darkShadowTV.setText("");
			shadowBot.addView(darkShadowTV);
		//----------------------------------------------------------------------------
		//------------------------------------------------------------------new linearlayout
			LinearLayout lin=new LinearLayout(this);
				lin.setOrientation(LinearLayout.HORIZONTAL);
				lin.setWeightSum(1);
				lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
				lin.addView(rankTV);
				lin.addView(flagIV);
				lin.addView(nameTV);
				lin.addView(ratingTV);
				lin.setGravity(Gravity.CENTER_VERTICAL);
				// the row id is derived from the entity name so JumpToCountry can find it
				int layoutid=entry.entity.hashCode();
				if(layoutid<=0)layoutid=layoutid*-1;
				lin.setId(layoutid);
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.addView(shadowTop);
		main.addView(lin);
		main.addView(shadowBot);
	}
	// Created on the thread that constructs the activity, the UI thread, so messages posted from
	// the refresh thread are handled there. A failing rebuild is dropped without notice.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case UPDATE_COMPLETE:
					try{
						rebuild();
					}catch(Exception e){
					}
				break;
				// No dialog is shown on the first startup, so pd is still null and the exception
				// from dismiss is dropped.
				case DISMISS_DIALOG:
					try{
						pd.dismiss();
					}catch(Exception e){
					}					
				break;
				case UPDATE_FAILED:
					 try{
						pd.dismiss();
						}catch(Exception e){
						}
					CharSequence text = "Please enable your internet connection then restart the Application.";
					int duration = Toast.LENGTH_LONG;

					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
					toast.show();

					// The next onResume then clears the rows and runs startup again.
					internet_fail=true;
				break;
				default:
					break;
			}
		}
	};
	// The file name is the last path segment of entry.icon without its extension, e.g.
	// ".../flags/ind.png" gives "ind". The local file is tried first; when openFileInput throws,
	// the image is downloaded, written to that file and reopened. Any failure, including a name
	// without a dot or a failed download, returns null.
	public Bitmap getImage(Sports entry){
		try{
    	//open image from a local file or download it from its url
    	String image_url = entry.icon;

    	//extract image name 
    	int slashIndex = image_url.lastIndexOf('/');
    	String image_name = image_url.substring(slashIndex + 1);
    	 int index = image_name.lastIndexOf('.');
         image_name = image_name.substring(0, index);
    	//open image file(i.e. if the image is available in a local file, use file input stream)
    	BufferedInputStream bis=null;
    	try{
    		FileInputStream fis = this.openFileInput(image_name);
    		bis = new BufferedInputStream(fis, 8);
    	} catch (Exception e) {
    		// The download happens only when there is no local copy; later calls read the saved
    		// file.
    		byte[] imageBytes=(byte[])getImageBA(image_url);
    		if(imageBytes==null)return null;
    		FileOutputStream fos2=this.openFileOutput(image_name,Context.MODE_PRIVATE);
    		fos2.write(imageBytes);
    		fos2.close();
    		FileInputStream fis = this.openFileInput(image_name);
    		bis = new BufferedInputStream(fis, 8);
    	}
    	if(bis!=null){
    		// decodeStream returns null when the bytes do not form an image, and the caller then
    		// shows the placeholder.
    		Bitmap bm = BitmapFactory.decodeStream(bis);
        	bis.close();
        	
        	return bm;
    	}
    }catch(Exception e){
    	return null;
    }
    return null;
	}
	// Reads the whole response into memory in 8192-byte chunks and returns the byte array, or null
	// on any error. try-with-resources closes the stream, and getImage casts the Object result
	// back to byte[].
	public Object getImageBA(String image_url){
		
        try (InputStream is = (InputStream) new URL(image_url).getContent()) {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytesRead; 
            while ((bytesRead = is.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
			return output.toByteArray();

        } catch (Exception e) {
            return null;
        }
        
    }
	// Must run after build has filled countries; while countries is still null, the first loop
	// throws out to startup. The adapter includes the empty slot 0, and suggestions appear after
	// two typed characters.
	public void addSearch(){
		for(String country:countries){
			Log.i("Country", ""+country);
		}
		Log.d("Test","Number of countries"+countries.length);
		final AutoCompleteTextView auto= (AutoCompleteTextView)findViewById(R.id.txtCountries);
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
		  (this,android.R.layout.simple_dropdown_item_1line,countries);
		auto.setAdapter(adapter);
		auto.setThreshold(2);
		auto.setClickable(true);
		auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2,long arg3) {
			
		// The chosen text is the lookup key; the box is then cleared for the next search.
		JumpToCountry(auto.getText().toString());
			auto.setText("");
		}
		});
		}
	// Finds the row by the same positive hash that buildLayout gave it as an id, then
	// smooth-scrolls R.id.scroll to the row's top. The id matches only when selected equals the
	// entity text exactly. The scan below compares names ignoring case until it reaches the
	// selected one.
	public void JumpToCountry(String selected){
		int index;
		for (index=0;!countries[index].equalsIgnoreCase(selected);index++);
		int layoutid=selected.hashCode();
		if(layoutid<=0)layoutid=layoutid*-1;
		LinearLayout lay=(LinearLayout) findViewById(layoutid);
		
		
		ScrollView sv = (ScrollView)  findViewById(R.id.scroll);
		// getTop is measured within the row's parent; an exception while scrolling is ignored.
		int y = lay.getTop();
		try{
			sv.setSmoothScrollingEnabled(true);
			sv.smoothScrollTo(0, y);
		}catch(Exception e){
		}
	}


}
