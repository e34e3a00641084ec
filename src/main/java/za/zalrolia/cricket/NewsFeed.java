/*
 * Shows a news-feed screen: when the network is available it builds a view from an RSS feed and
 * puts it in a new scroll view inside the layout's main scroll view; otherwise it shows a toast or
 * an error message. An ad banner is then added to the layout's separate ad container.
 */
package za.zalrolia.cricket;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import za.zalrolia.ratings.utils.DomReader;
import za.zalrolia.ratings.utils.rssHandler.GenerateRssView;

public class NewsFeed extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);       
        ScrollView main = (ScrollView)findViewById(R.id.main);
        // The feed goes inside its own scroll view, which is added to main after the try block
        // whether or not the feed loaded.
        ScrollView view = new ScrollView(getApplicationContext());
        ViewGroup.LayoutParams scroll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,-76);
        view.setLayoutParams(scroll);
        GenerateRssView rss = new GenerateRssView(getApplicationContext());
		try{
			boolean network = new DomReader(getApplicationContext()).isNetworkAvailable();
			// Without a network the inner scroll view stays empty and only the toast is shown.
			if(!network){
				Toast.makeText(getApplicationContext(),"NO internet Connection detected. Please enable you internet connection",4).show();
			}else{
				// Any exception from the network check or feed building is caught below and
				// replaced by a plain text message.
				LinearLayout data = rss.generateView("http://icc-cricket.yahoo.net/rss/icc-feed.php");	
				view.addView(data);
			}
		}catch(Exception e){
			TextView Fatal = new TextView(getApplicationContext());
			Fatal.setText("Please enable your internet connection and try again");
			Fatal.setTextSize(20);
			Fatal.setTextColor(Color.BLACK);
			view.addView(Fatal);
		}
        view.setPadding(0, 0, 0, 0);
        main.addView(view);
         // The footer is added after the content is attached.
         buildFooter();
    }
    
    
    /**
     * Same banner layout as MainActivity.buildFooter: a black centred strip holding the banner,
     * added to the ad container before the ad request is loaded.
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
}
