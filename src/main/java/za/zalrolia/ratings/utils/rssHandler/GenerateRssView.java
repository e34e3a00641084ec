/*
 * Builds a vertical Android layout from an RSS feed. It asks RssToList.parseRss for the feed's
 * messages, and for each one adds a black separator followed by a block with the title, the
 * description and the link text. Tapping a link opens its text as a URI in a viewing activity,
 * started through the stored context. generateView returns null when parsing fails or throws.
 */
package za.zalrolia.ratings.utils.rssHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public class GenerateRssView {
	/**
	 * Used both to build every view and, later at tap time, to start the browsing activity.
	 */
	Context context;
	
	public LinearLayout generateView(String url){
		LinearLayout Upper = new LinearLayout(context);
		Upper.setOrientation(LinearLayout.VERTICAL);
		
		try {
			List<Message> articles = RssToList.parseRss(url);
			// parseRss returns null when the feed could not be parsed
			if (articles == null) {
				return null;
			}
			for(Message mess: articles){
				LinearLayout border = new LinearLayout(context);
				border.setBackgroundColor(Color.BLACK);
				border.setOrientation(LinearLayout.VERTICAL);
				// An empty black layout with one pixel of padding on each side shows as a thin
				// black line between entries.
				border.setPadding(1, 1, 1, 1);
				Upper.addView(border);

				LinearLayout inner = new LinearLayout(context);
				inner.setOrientation(LinearLayout.VERTICAL);
				
				TextView header = new TextView(context);
				header.setTextColor(Color.BLACK);
				header.setText(mess.getTitle());
				header.setTextSize(16);
				inner.addView(header);
				
				TextView desc = new TextView(context);
				desc.setTextColor(Color.rgb(60, 0, 0));
				desc.setTextSize(14);
				desc.setText(mess.getDescription());
				inner.addView(desc);
				
				
				TextView link = new TextView(context);
				link.setTextColor(Color.BLUE);
				// toURI can throw URISyntaxException, which abandons the whole view and returns
				// null, not just this entry.
				link.setText(mess.getLink().toURI().toString());
			        link.isClickable();
				View.OnClickListener listen = new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						TextView v = (TextView) arg0;
						// The URL is read back from the tapped view's text, so the listener
						// depends on the text holding exactly the link.
						String url = v.getText().toString();
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		                                // The NEW_TASK flag lets the activity start when the
		                                // context is not itself an Activity.
		                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
					
				};
				link.setOnClickListener(listen);
				inner.addView(link);

				Upper.addView(inner);

			}
			// Closing separator after the last entry; an empty message list yields a layout
			// holding only this line.
			LinearLayout border = new LinearLayout(context);
			border.setBackgroundColor(Color.BLACK);
			border.setOrientation(LinearLayout.VERTICAL);
			border.setPadding(1, 1, 1, 1);
			Upper.addView(border);
			return Upper;
		} catch (IOException e) {
			// An IOException from fetching or reading the feed falls through to return null.
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	public GenerateRssView(Context con){
		context = con;
	}

}
