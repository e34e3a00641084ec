package za.zalrolia.ratings.utils.rssHandler;

import java.net.URL;

/**
 * One item of an RSS feed, as RssHandler reads it.
 */
public class Message {
	private final String title;
	private final String description;
	private final URL link;

	public Message(String title, String description, URL link){
		this.title = title;
		this.description = description;
		this.link = link;
	}

	public String getTitle(){
		return title;
	}

	public String getDescription(){
		return description;
	}

	public URL getLink(){
		return link;
	}
}
