/*
 * Builds one Message per RSS item from SAX callbacks, for a parser that is handed this handler and
 * read with getMessages once the parse ends. startElement opens an item and clears the text
 * buffer, characters fills the buffer, and endElement stores the trimmed text into the pending
 * title, description or link. When the item closes, those three values become a Message. The text
 * buffer, the inItem flag and the pending fields are shared across the callbacks and only hold up
 * for one parse at a time.
 */
package za.zalrolia.ratings.utils.rssHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that gives one Message per RSS item, from the item's title, description and link.
 * Elements outside an item, such as the channel's own title, are skipped.
 */
public class RssHandler extends DefaultHandler {
	/**
	 * Items are added in document order, so the list follows the feed's order.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final StringBuilder text = new StringBuilder();
	private boolean inItem;
	private String title, description, link;

	public List<Message> getMessages(){
		return messages;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		if(qName.equalsIgnoreCase("item")){
			inItem = true;
			// The pending fields are cleared at each item start, so a value from one item never
			// fills a gap in the next.
			title = description = link = null;
		}
		// The buffer is cleared at every start tag, so at a closing tag it holds only the text
		// since the last opening tag, e.g. "A" for <title>A</title>.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length){
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException{
		// Trimming drops the indentation and line breaks around an element's text.
		String value = text.toString().trim();
		// Elements outside an item, such as the channel's own title or link, are dropped here.
		if(!inItem) return;
		if(qName.equalsIgnoreCase("title")) title = value;
		else if(qName.equalsIgnoreCase("description")) description = value;
		else if(qName.equalsIgnoreCase("link")) link = value;
		else if(qName.equalsIgnoreCase("item")){
			inItem = false;
			try{
				messages.add(new Message(title, description, new URL(link)));
			}catch(MalformedURLException e){
				// A link that URL rejects ends the whole parse, while the Messages already added
				// stay in the list.
				throw new SAXException("Bad link in item: " + link, e);
			}
		}
	}
}
