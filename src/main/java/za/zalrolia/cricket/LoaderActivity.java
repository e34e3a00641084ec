/*
 * Loads the ODI and Test lists through DomReader, ranks them, builds the search array, caches each
 * flag image and passes everything in an Intent to TabMain. With no extras it shows the splash
 * layout with status text and a progress bar; with extras it shows tabview with a refresh dialog
 * and, when "switch" is false, refreshes both lists first. A worker thread calls doLoad in stages
 * chosen by the current progress value: 0 adds 30, 30 adds 10, 40 adds 50 and 90 adds 10, so the
 * loop stops at 100. The finally block then fills the Intent, finishes this activity and starts
 * TabMain, whether loading succeeded or not.
 */
package za.zalrolia.cricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoaderActivity extends Activity {
	private ProgressBar mProgress;
	/**
	 * ODI list, read while the current sport is SPORT_CRICKET.
	 */
	private ArrayList<Sports> list;
	/**
	 * Test list, read after the current sport is switched to SPORT_CRICKET_TEST.
	 */
	private ArrayList<Sports> testList;
	private String [] countries;
	private Bitmap[] flags;
	private TextView statusTV;
	private float progress = 0;
	/**
	 * Reset at the start of the worker, set by the refresh-mode network check or by any exception,
	 * and passed to TabMain.
	 */
	private boolean hasError;
	private Handler mHandler = new Handler();
	private boolean refresh = false;
	/**
	 * Shared with the worker thread: checkImage adds bitmaps to it during loading, and the finally
	 * block adds the lists and flags last.
	 */
	private Intent i = new Intent();
	private ProgressDialog pd;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET);
        Bundle extras = getIntent().getExtras();
        if(extras == null)setContentView(R.layout.splash);
        else{
        	setContentView(R.layout.tabview);
        	pd=ProgressDialog.show(this, "", "Refreshing...");
        	refresh = true;
        	// When "switch" is false both lists are refreshed here, on the UI thread, before
        	// loading starts, which then begins again with the ODI list.
        	if(!extras.getBoolean("switch")){
        		try{
        			Log.d("LoaderActivity","Attempting Refresh...");
					DomReader.refresh(getApplicationContext());
					DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET_TEST);
					DomReader.refresh(getApplicationContext());
				}catch (Exception e){
					Log.e("LoaderActivity","Failed: Error: "+e.getMessage());
					Toast.makeText(getApplicationContext(), "No internet connection. Please enable you connection", Toast.LENGTH_LONG).show();
				}
				DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET);
        	}
        }
		// The status text and progress bar exist only in the splash layout. In refresh mode they
		// stay null, and doLoad's status and the progress bar are not updated.
		if(!refresh){statusTV = (TextView) findViewById(R.id.status);
		mProgress = (ProgressBar) findViewById(R.id.progress_bar);
		}
		
		Thread splashThread = new Thread(){
			@Override
			public void run(){
				hasError = false;
				try{
					while(progress<100){
						progress += doLoad(progress);
						
		                if (!refresh)
						mHandler.post(new Runnable() {
		                    public void run() {
		                        mProgress.setProgress((int)progress);
		                    }
						});
					}
					sleep(500);
				}catch(Exception e){
					hasError = true;	
				}finally{
					i.putExtra("list", list);
					i.putExtra("testList", testList);
					i.putExtra("countries", countries);
					i.putExtra("refresh", refresh);
					i.putExtra("flags", flags);
					i.putExtra("hasError", hasError);
					i.setClassName("za.zalrolia.cricket", "za.zalrolia.cricket.TabMain");
					if(refresh)
						pd.dismiss();
					finish();
					System.gc();
					startActivity(i);
				}
			}
			
			protected int doLoad(float progressValue) throws Exception{
				if(progressValue == 0){
					status("Loading Data");
					if(refresh)
						try{
							// Only checked in refresh mode; a missing network sets hasError but
							// loading still continues from the cached data.
							hasError = !new DomReader(getApplicationContext()).isNetworkAvailable();
						}catch(Exception e){
							Log.e("LoaderActvivy","Error Occured: Network unavailable");
							hasError = true;
						}
					list = new DomReader(getApplicationContext()).getSportList();
					// The current sport is left as Test after this stage.
					DomReader.setCurrentSport(SportsFactory.SPORT_CRICKET_TEST);
					testList = new DomReader(getApplicationContext()).getSportList();
					// A null ODI list ends the loop and reaches the finally block with hasError
					// true; a null Test list throws in the loop below with the same result.
					if(list==null) throw new Exception();
					int count = 1;
					for(Sports item: list){
						item.position = count + "";
						count++;
					}
					count = 1;
					for(Sports item: testList){
						item.position = count + "";
						count++;
					}
					return 30;
				}else if(progressValue == 30){
					status("Populating Search Fields");
					// Same layout as CricketActivity's countries: slot 0 empty and each name
					// stored at its rank.
					countries = new String[list.size() + 1];
					countries[0] = "";
					for(Sports entry: list){
						try{
							String rank = entry.position;
							countries[Integer.parseInt(rank)]=entry.entity;
						}catch(Exception e){
							Log.e("LoaderActivity","Failed to add country to search index");
						}
					}
					return 10;
				}else if(progressValue == 40){
					status("Checking Local Data");
					for(Sports sport: list){
						try{
							// A failure on one flag is skipped so the others are still cached and
							// attached.
							checkImage(sport, "flag_");
						}catch(Exception e){
						}
					}
					for(Sports sport: testList){
						try{
							checkImage(sport, "testFlag_");
						}catch(Exception e){
						}
					}
					return 50;
				}else{
					status("Complete");
					return 10;
				}
			}
			
			// Views may be changed only on the UI thread, so the text is posted there.
			private void status(final String text){
				if (!refresh)
				mHandler.post(new Runnable() {
					public void run() {
						statusTV.setText(text);
					}
				});
			}
			
			// Ensures the flag is cached in app-private storage under the same derived name as
			// CricketActivity.getImage. It then attaches the decoded bitmap as key + rank, for
			// example "flag_3" for the ODI list and "testFlag_3" for the Test list.
			private void checkImage(Sports entry, String key) throws Exception{
				String image_url=entry.icon;
				int slashIndex=image_url.lastIndexOf('/');
				String image_name=image_url.substring(slashIndex+1);
				int dotIndex=image_name.lastIndexOf('.');
				image_name=image_name.substring(0, dotIndex);
				FileInputStream fis = null;
				try{
					fis = openFileInput(image_name);
					if(fis!=null) fis.close();
				}catch(Exception e){
					// A failed download writes nothing, so the next launch tries it again.
					byte[] imageBytes=(byte[])getImageBA(image_url);
					if(imageBytes==null) return;
					FileOutputStream fos = openFileOutput(image_name, Context.MODE_PRIVATE);
					fos.write(imageBytes);
					fos.close();
					fis = openFileInput(image_name);
					if(fis!=null) fis.close();
				}
				try{
					fis = openFileInput(image_name);
					BufferedInputStream bis = new BufferedInputStream(fis, 8);
					Bitmap bm = BitmapFactory.decodeStream(bis);
					bis.close();
					fis.close();
					String rank = entry.position;
					i.putExtra(key + Integer.parseInt(rank), bm);
					System.gc();
				}catch(Exception e){
					
				}
				
			}
			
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
		};
		splashThread.start();
    }

}
