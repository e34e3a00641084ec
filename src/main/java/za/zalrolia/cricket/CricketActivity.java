/*
 * Shows a ranked cricket list as rows of rank, flag, name and rating, read through DomReader for
 * the cricket sport, with a banner ad and a search box that scrolls to a chosen row. onCreate sets
 * the sport and calls startup, which records the screen size and then runs build (header, rows,
 * ad) followed by addSearch. The refresh menu item calls DomReader.refresh on a worker thread and
 * posts a message to the handler, which on the UI thread either rebuilds the rows or shows a toast
 * and sets internet_fail for onResume to act on. build fills the countries array by rank, and
 * addSearch and JumpToCountry both read it. getImage keeps each flag in an app-private file so
 * later builds skip the download.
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

public class CricketActivity extends Activity {
	public String [] countries;
	public LinearLayout lin;
	public ScrollView sv;
	public int screen_height;
	public int screen_width;
	/**
	 * Set true by the handler on UPDATE_FAILED, and onResume rebuilds only while it is true;
	 * startup and build set it back to false.
	 */
	public boolean internet_fail=false;
	/**
	 * Set true only by build when the list comes back null, and nothing in this class sets it back
	 * to false; startup posts UPDATE_FAILED only while it is set.
	 */
	public boolean errorMessage=false;
	private ProgressDialog pd;
	
	/**
	 * Message codes for the handler: UPDATE_COMPLETE and UPDATE_FAILED come from the refresh
	 * thread, UPDATE_FAILED also from startup, and DISMISS_DIALOG is posted at the end of every
	 * build.
	 */
	private static final int UPDATE_COMPLETE=0;
	private static final int DISMISS_DIALOG=1;
	private static final int UPDATE_FAILED=2;
	
	/**
	 * Created during activity construction with no looper argument, so it runs on the UI thread,
	 * and the refresh worker posts here instead of touching views itself.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case UPDATE_COMPLETE:
				try{
					// rebuild ends in build, which posts DISMISS_DIALOG, so the refresh dialog is
					// closed after the new rows are in place.
					rebuild();
				}catch(Exception e){
				}
				break;
			case UPDATE_FAILED:
				try{
				// pd stays null until the refresh item is first used, and build posts
				// DISMISS_DIALOG from startup too, so the try absorbs the null case.
				pd.dismiss();
				}catch(Exception e){};
				Context context = getApplicationContext();
				CharSequence text = "Please enable your internet connection then restart the Application.";
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				internet_fail=true;
				break;
			case DISMISS_DIALOG:
				try{
				pd.dismiss();
				}catch(Exception e){
					
				};
				break;
			default:
				break;
			
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET);
		setContentView(R.layout.rankings);
		startup(false);
	}
	
	/**
	 * Screen width is read first because buildHeader and buildLayout size their columns from it:
	 * at 480 px wide the rank column is (int)(480*0.17) = 81 px and the name column is
	 * (int)(480*0.55) = 264 px. Passing true skips the header.
	 */
	public void startup(boolean rebuild){
		Display display = getWindowManager().getDefaultDisplay(); 
		screen_width = display.getWidth();
		screen_height = display.getHeight();
		try{
			build(rebuild);
			addSearch();
			internet_fail=false;
		}catch(Exception e){
			// build catches its own exceptions, so this is reached mainly from addSearch, for
			// example when countries is still null after a failed first build.
			if(errorMessage){
			Message msg=Message.obtain();
			msg.what=UPDATE_FAILED;
			handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Passes true so the header, which stays in R.id.header, is not added a second time. The
		// rows of an earlier build are cleared first, so they are not added twice.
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
	        	// The dialog is shared with the handler, which dismisses it on DISMISS_DIALOG or
	        	// UPDATE_FAILED.
	        	pd=ProgressDialog.show(this, "", "Refreshing...");
	        	try{ 
	        		new Thread(new Runnable(){
	        			public void run(){
	        				try{
	        				// Runs off the UI thread because the refresh may go to the network;
	        				// rebuilding happens later in the handler on UPDATE_COMPLETE.
	        				DomReader.refresh(getApplicationContext());
	        				Message msg = Message.obtain();
	        				msg.what=UPDATE_COMPLETE;
	        				handler.sendMessage(msg);
	        				}catch (Exception e){
	        					Message msg = Message.obtain();
		        				msg.what=UPDATE_FAILED;
		        				handler.sendMessage(msg);
	        				}	
	        			}
	        		}).start();
	        	}catch (Exception e){}
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Clears only the rows in R.id.main. The header sits in R.id.header, so build is told to skip
	 * it. The search is given the new list's names, which JumpToCountry looks up.
	 */
	public void rebuild(){
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.removeAllViews();
		build(true);
		addSearch();
	}
	/**
	 * Reads the current sport's list from DomReader, numbers it, records each name in countries by
	 * rank and adds one row per entry under R.id.main.
	 */
	public void build(boolean rebuild){
		try{
			// Built before the list is read, so a screen whose list fails still has it when a
			// later startup(true) adds the rows.
			if(!rebuild)
				buildHeader();
			Log.d("SoccerActivity","Retrieving sports data from model");
			DomReader sources = new DomReader(getApplicationContext());
			ArrayList<Sports> sportlist = sources.getSportList();
			Log.d("SoccerActivity","Retrieved data from success");
			if(sportlist!=null){
				// Each entry's position is overwritten with its 1-based place in the list, which
				// buildLayout parses back to index countries.
				int count=1;
				ArrayList<Sports> newSports=new ArrayList<Sports>();
				for(Sports current: sportlist){
					current.position=""+count;
					newSports.add(current);
					count++;
				}	
				sportlist=newSports;
			}else{
				//THERE IS AN ERROR
				Log.e("ERROR","IT WAS NULL");
				// sportlist is still null here, so the size call below throws, the outer catch
				// logs it and countries keeps whatever an earlier build left.
				errorMessage=true;
				
			}
			 // One slot longer than the list, with slot 0 left empty, so a rank indexes directly:
			 // with three entries the length is 4 and countries[2] holds the second name.
			 countries = new String[sportlist.size()+1];
			 countries[0]="";
			
			for(Sports sport: sportlist)
				buildLayout(sport);
			
			if(internet_fail){
				internet_fail=false;
			}
		}catch(Exception e){
			Log.e("SoccerActivity","Error"+e.getMessage());
			e.printStackTrace();
		}
		// Runs even when the list failed, so the banner is placed and the dialog is dismissed
		// either way.
		try{
			buildAdd();
		}catch (Exception e){}
		Message msg=Message.obtain();
		msg.what=DISMISS_DIALOG;
		handler.sendMessage(msg);
	}
	

	/**
	 * Wraps a banner AdView in a centred black row in R.id.ad and requests an ad with the emulator
	 * registered as a test device.
	 */
	public void buildAdd(){
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setGravity(Gravity.CENTER);
		lin.setWeightSum(1);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lin.setBackgroundColor(Color.rgb(0, 0, 0));
		
		lin.addView(adView);
		
		LinearLayout main = (LinearLayout) findViewById(R.id.ad);
		// One banner: a rebuild replaces the one that is there.
		main.removeAllViews();
		main.addView(lin);
		AdRequest ar = new AdRequest();
		ar.addTestDevice(AdRequest.TEST_EMULATOR); 
		adView.loadAd(ar);
	}
	
	/**
	 * Uses the same column widths as buildLayout so the header lines up with the rows; the flag
	 * column is a fixed 25 px with no text.
	 */
	public void buildHeader(){
		TextView rankTV = new TextView(this);
		rankTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rankTV.setText("Rank");
		rankTV.setGravity(Gravity.CENTER);
		rankTV.setPadding(3, 6, 3, 6);
		rankTV.setTextColor(Color.rgb(231, 231, 231));
		rankTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		rankTV.setWidth((int)(screen_width*0.17));
		
		TextView flagTV = new TextView(this);
		flagTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		flagTV.setText("");
		flagTV.setPadding(3, 6, 3, 6);
		flagTV.setWidth(25);
		
		TextView nameTV = new TextView(this);
		nameTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		nameTV.setText("Country");
		nameTV.setPadding(3, 6, 3, 6);
		nameTV.setTextColor(Color.rgb(231, 231, 231));
		nameTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		nameTV.setWidth((int)(screen_width*0.55));
		
		TextView ratingTV = new TextView(this);
		ratingTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ratingTV.setText("Rating");
		ratingTV.setGravity(Gravity.CENTER);
		ratingTV.setPadding(3, 6, 3, 6);
		ratingTV.setTextColor(Color.rgb(231, 231, 231));
		ratingTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));

		LinearLayout lin = new LinearLayout(this);	
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lin.setWeightSum(1);
		
		lin.addView(rankTV);
		lin.addView(flagTV);
		lin.addView(nameTV);
		lin.addView(ratingTV);
		
		lin.setGravity(Gravity.CENTER_VERTICAL);				
		lin.setBackgroundColor(Color.rgb(31, 31, 31));
		
		LinearLayout main = (LinearLayout) findViewById(R.id.header);
		main.addView(lin);
		
	}
	
	/**
	 * Adds one row to R.id.main, framed by a 2 px light strip above and a 2 px dark strip below,
	 * and stores the entry's name in countries at its rank.
	 */
	public void buildLayout(Sports entry){
		TextView rankTV = new TextView(this);
		rankTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		String rankDisplay=entry.position;
		// position must be numeric text from 1 to the list size, as build sets it, or the parse or
		// the array index throws and build's catch stops the remaining rows.
		countries[Integer.parseInt(rankDisplay)]=entry.entity;
		rankTV.setText(rankDisplay);
		rankTV.setGravity(Gravity.CENTER);
		rankTV.setPadding(3, 6, 3, 6);
		rankTV.setTextColor(Color.rgb(0, 0, 0));
		rankTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		rankTV.setWidth((int)(screen_width*0.17));
		
		ImageView flagIV = new ImageView(this);
		flagIV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Bitmap flagBM=getImage(entry);
		if(flagBM!=null)
			flagIV.setImageBitmap(flagBM);
		else 
			flagIV.setImageResource(R.drawable.placeholder);
		flagIV.setPadding(3, 6, 3, 6);
		flagIV.setMaxWidth((int)(screen_width*0.96));
		
		TextView nameTV = new TextView(this);
		nameTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		nameTV.setText(entry.entity);
		nameTV.setPadding(3, 6, 3, 6);
		nameTV.setTextColor(Color.rgb(0, 0, 0));
		nameTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));
		nameTV.setWidth((int)(screen_width*0.55));
		
		TextView ratingTV = new TextView(this);
		ratingTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ratingTV.setText(entry.rating);
		ratingTV.setGravity(Gravity.CENTER);
		ratingTV.setPadding(3, 6, 3, 6);
		ratingTV.setTextColor(Color.rgb(0, 0, 0));
		ratingTV.setShadowLayer(1, 0.2f, 0.2f, Color.rgb(71, 71, 71));

		LinearLayout shadowTop = new LinearLayout(this);	
		shadowTop.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		shadowTop.setWeightSum(1);
		shadowTop.setOrientation(LinearLayout.VERTICAL);
		TextView lightShadowTV= new TextView(this);
		lightShadowTV.setBackgroundColor(Color.rgb(235, 235, 235));
		lightShadowTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		lightShadowTV.setHeight(2);
		lightShadowTV.setText("");
		shadowTop.addView(lightShadowTV);
		
		LinearLayout shadowBot = new LinearLayout(this);	
		shadowBot.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		shadowBot.setWeightSum(1);
		shadowBot.setOrientation(LinearLayout.VERTICAL);
		TextView darkShadowTV= new TextView(this);
		darkShadowTV.setBackgroundColor(Color.rgb(105, 105, 105));
		darkShadowTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		darkShadowTV.setHeight(2);
		darkShadowTV.setText("");
		shadowBot.addView(darkShadowTV);
		
		LinearLayout lin = new LinearLayout(this);	
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lin.setWeightSum(1);
		
		lin.addView(rankTV);
		lin.addView(flagIV);
		lin.addView(nameTV);
		lin.addView(ratingTV);
		
		lin.setGravity(Gravity.CENTER_VERTICAL);				
		// row id comes from the country name so JumpToCountry can find the row
		int layoutid=entry.entity.hashCode();
		// A negative hash is negated so the id is positive; JumpToCountry applies the same step to
		// the chosen text, so a hash of -12345 gives row id 12345 on both sides.
		if(layoutid<=0) layoutid=layoutid*(-1);
		lin.setId(layoutid);
		
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.addView(shadowTop);
		main.addView(lin);
		main.addView(shadowBot);
		
	}
	
	/**
	 * Returns the decoded flag, or null on any failure, in which case buildLayout shows the
	 * placeholder drawable. A missing cache file makes openFileInput throw, which is what triggers
	 * the download.
	 */
	public Bitmap getImage(Sports entry){
		BufferedInputStream bis;
		Bitmap bm;
		try{
			String image_url=entry.icon;
			// The file name is the URL's last segment cut before the last '.'. For example,
			// ".../india.png" becomes "india".
			int slashIndex=image_url.lastIndexOf('/');
			String image_name=image_url.substring(slashIndex+1);
			int dotIndex=image_name.lastIndexOf('.');
			image_name=image_name.substring(0, dotIndex);
			try{
				FileInputStream fis = openFileInput(image_name);
				bis = new BufferedInputStream (fis, 8);
			}catch(Exception e){
				// If the download fails nothing is written, so a later call tries the network again.
				byte[] imageBytes=(byte[])getImageBA(image_url);
				if(imageBytes==null) return null;
				FileOutputStream fos = openFileOutput(image_name, Context.MODE_PRIVATE);
				fos.write(imageBytes);
				fos.close();
				FileInputStream fis = openFileInput(image_name);
				bis = new BufferedInputStream (fis, 8);
			}
			if(bis !=null){
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				return bm;
			}
		}catch(Exception e){
			return null;
		}
		return null;
	}
	
	/**
	 * Reads the whole response into memory in 8 KB chunks and returns it as a byte array, or null
	 * on any exception; callers cast the result to byte[].
	 */
	public Object getImageBA(String image_url){
		try(InputStream is = (InputStream) new URL(image_url).getContent()){
			byte[] buffer = new byte[8192];
			int bytesRead;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			while((bytesRead = is.read(buffer))!= -1){
				output.write(buffer, 0, bytesRead);
			}
			return output.toByteArray();
		}catch(Exception e){
			
		}
		return null;
		
	}
	
	/**
	 * Binds the countries array, empty slot 0 included, to the search box; suggestions appear
	 * after two typed characters.
	 */
	public void addSearch(){
		final AutoCompleteTextView auto;
	     auto = (AutoCompleteTextView) findViewById(R.id.txtCountries);
	    for(String country: countries){
	    	Log.i("Country",""+country);
	    }
	    Log.d("Test","Number of countries"+countries.length);
	     ArrayAdapter<String> adapter = 
	          new ArrayAdapter<String>(this, 
	                android.R.layout.simple_dropdown_item_1line, countries);
	     auto.setAdapter(adapter);
	     auto.setThreshold(2);
	     auto.setClickable(true);
	     
	     auto.setOnItemClickListener(new OnItemClickListener() {
	          public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        	  // Uses the text the pick placed in the box, not the adapter position, then
	        	  // clears the box for the next search.
	        	  JumpToCountry(auto.getText().toString());
	        	  auto.setText("");
	          }
	     });
		
	}
	
	/**
	 * Finds the row by the same hash-derived id buildLayout gave it and scrolls R.id.scroll to
	 * that row's top offset. Because hashCode is case-sensitive, the row is found only when the
	 * text matches the entity name exactly.
	 */
	public void JumpToCountry(String selected){
		int index=0;
		while(true){
			// Walks from the empty slot 0 and stops at the first name equal to the text ignoring
			// case.
			if(countries[index].equalsIgnoreCase(selected)) break;
			index++;
		}
		int id=selected.hashCode();
		if(id<=0) id=id*(-1);
		LinearLayout lay = (LinearLayout) findViewById(id);
		ScrollView sv = (ScrollView) findViewById(R.id.scroll);
		int top=lay.getTop();
		try{
			sv.setSmoothScrollingEnabled(true);
			sv.smoothScrollTo(0, top);
		}
		catch (Exception e){
		}
		
	}
	
}
