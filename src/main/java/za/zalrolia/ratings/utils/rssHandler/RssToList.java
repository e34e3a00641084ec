/*
 * Fetches and parses an RSS feed with SAX. The URL string goes straight to the parser, and an
 * RssHandler collects Message objects while it reads. The collected list is logged entry by entry
 * and then returned. Parser setup errors and SAX errors are printed and yield null, while an
 * IOException reaches the caller.
 */
package za.zalrolia.ratings.utils.rssHandler;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class RssToList {

   
    public static List<Message> parseRss(String url) throws java.io.IOException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
                // Do not resolve external entities from the remote feed
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser sp = spf.newSAXParser();

                RssHandler rss = new RssHandler();
                // The parser treats url as a system id and opens it itself, so network errors
                // surface here as IOException.
                sp.parse(url, rss);
               
                // The list is read only after parse returns, once the handler has seen the whole
                // document.
                List<Message> messages = rss.getMessages();
                for (Message mess : messages) {
                    Log.e("title", "" + mess.getTitle());
                    Log.d("Description", mess.getDescription());
                    Log.w("link", mess.getLink().toString());
                }
                return messages;
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (SAXException ex) {
            ex.printStackTrace();
        }
        // Reached only after a ParserConfigurationException or SAXException, for example malformed
        // feed XML.
        return null;
    }
}
