/*
 * Fetches a sport's ranking feed, converts it to Sports objects through SportsFactory, and caches
 * the list as a serialized object in an app-private file. getSportList, and getRugbyScores for
 * rugby, read that file first and fetch only when it yields nothing. The refresh methods ignore
 * the cache and rewrite it only after a non-null parse. The static currentSport is shared by all
 * instances and picks the URL and file for getSportList and the one-argument refresh, so
 * setCurrentSport must run first.
 */
package za.zalrolia.ratings.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DomReader {
	
	Context context = null;
	
	public DomReader(Context con){
		context = con;
	}
	
	public static final String URL_RUGBY = "http://www.ratings-feed.example/android/rugby.xml";
    public static final String FILENAME_RUGBY = "rugby";
	/**
	 * Equals SportsFactory.SPORT_RUGBY, which lets the two-argument refresh mix this constant with
	 * the factory's ids in one switch.
	 */
	public static final int RUGBY = 1;
	
	public static final String URL_SOCCER = "http://www.ratings-feed.example/android/soccer.xml";
	public static final String FILENAME_SOCCER = "soccer";
	
	public static final String URL_CRICKET = "http://www.ratings-feed.example/android/cricket_odi.xml";
	public static final String FILENAME_CRICKET = "cricket";
	
	public static final String URL_CRICKET_TEST = "http://www.ratings-feed.example/android/cricket_test.xml";
	public static final String FILENAME_CRICKET_TEST = "cricket_test";
	
	/******************************************************/
	
	public static int currentSport = 0;
	
	/******************************************************/
	
	public ArrayList<Sports> parseUrl(String url) throws MalformedURLException, IOException{
		// Stays null whenever building, fetching or converting fails, because every exception in
		// the try below is logged and swallowed; callers test for null instead of catching.
		ArrayList<Sports> list = null;
		Log.d("DomReader parseUrl", "Attempting to parse " + url);
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// Keep the parser from loading external entities where the implementation allows it
    	try{
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	}catch(ParserConfigurationException ignored){}
    	factory.setExpandEntityReferences(false);
    	
    	try{
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		System.out.println("Factory created");
    		// parse(String) takes the argument as a URI, so the feed is downloaded and parsed in
    		// one blocking step on the calling thread.
    		Document doc = builder.parse(url);
    		Log.d("DomReader parseUrl", "Url parsed and document processing");
    		Element root = doc.getDocumentElement();
    		// The root element's name picks the sport: a root named soccer builds Soccer rows,
    		// while an unrecognised name makes the factory throw, which the catch turns into a
    		// null result.
    		list = SportsFactory.createSportsList(root);
    		
    	}catch(Exception ex){
    		Log.e("DomReader parseUrl", "Something went Wrong: \"" + ex.getMessage()+"\"");
    	}
		return list;
	}
	
	/**
	 * Rugby-only cache-first load: a cache file that reads back non-null wins; otherwise it
	 * fetches when online and writes the result, and it returns null when offline. Exceptions are
	 * swallowed, leaving whatever list was already set.
	 */
	public ArrayList<Sports> getRugbyScores() {
		ArrayList<Sports> list = null;
		try {
			Log.d("DomReader getRugbyScores", "Attempting to call get local function");
			ArrayList<Sports> cached = getLocalXml(FILENAME_RUGBY);

			if (cached != null) {
				Log.d("TEST", "WAS NOT NULL");
				list = cached;

			} else {
				Log.d("TEST", "Null Returned");
				if (isNetworkAvailable()) {
					list = parseUrl(URL_RUGBY);
					Log.d("TEST", "parsed URL");
					Log.d("TEST","Attempting to save to local");
					saveToLocalXml(FILENAME_RUGBY,list);
					
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			
		}
		return list;
	}
	
	private ArrayList<Sports> getLocalXml(String filename){
		ArrayList<Sports> list = null;
		// A missing file, a read error or a class mismatch all give null, which callers treat as
		// having no cache. The file is closed after the read.
		try(FileInputStream in = context.openFileInput(filename)){
			list = (ArrayList<Sports>) new ObjectInputStream(in).readObject();
		}catch (ClassNotFoundException |IOException ex) {}
		return list;
	}
	
	
	/**
	 * MODE_PRIVATE without append replaces any earlier file. Failures are only logged, so callers
	 * cannot tell whether the cache was written.
	 */
	private void saveToLocalXml(String filename, Object object) {
	Log.d("DomReader saveToLocal","Attempting to save to local storage file "+ filename);

	try {
		Log.d("DomReader saveToLocal","Opening file stream "+ filename);
		FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		ObjectOutputStream objectStream;

		objectStream = new ObjectOutputStream(out);
		Log.d("DomReader saveToLocal","Writing object to local");		
		objectStream.writeObject(object);
		Log.d("DomReader saveToLocal","Succcessfully written object to local. Attempting to close stream");
		objectStream.close();
		out.close();
	
	} catch (Exception e) {
		Log.e("DomReader saveToLocal","Something went wrong when we tried to save object to local storage");
		e.printStackTrace();
	}
}
	
	
	
	/**
	 * Only the rugby id fetches and saves; the soccer id does nothing and any other id just logs a
	 * warning.
	 * Being offline or a failed parse throws before the save, so the cached file stays as it was.
	 */
	public static void refresh(Context con, int sport) throws Exception
	{
		DomReader dom = new DomReader(con);
		// Connectivity is checked before the switch, so an offline call throws even for the soccer
		// or unknown ids that would otherwise do nothing.
		boolean inter = dom.isNetworkAvailable();
		if(!inter)
			throw new Exception("No internet connection availible");

		String fileName;

		switch (sport) {
		case RUGBY:
		fileName=FILENAME_RUGBY;
		ArrayList<Sports> sports = dom.parseUrl(URL_RUGBY);

		if(sports == null)
			throw new Exception("parseUrl function failed");
		
		dom.saveToLocalXml(fileName, sports);
		break;

		case SportsFactory.SPORT_SOCCER:
			break;

		default:
			Log.w("DOM_READER","The function was called with an invalid sport type");
			break;
	}
		
		
	}
	/**
	 * Refreshes whichever sport setCurrentSport chose: the unset value 0 throws here, and an id
	 * outside the four SPORT_ values throws from getSportDetails.
	 */
	public static void refresh(Context con) throws Exception
	{
		if(currentSport==0)
			throw new Exception("The current sport was not set. Please make sure to call the setCurrentSport function before calling this function");
		
		
		Object[] details = getSportDetails(currentSport);
	    
		handleRefresh(con, (String)details[0], (String)details[1]);
	}

	/**
	 * Returns {feed URL, cache file name} for one of the SPORT_ ids in SportsFactory.
	 */
	private static Object[] getSportDetails(int Sport) throws Exception{
		Object[] details = new Object[2];
		
		
		switch(Sport){
			case SportsFactory.SPORT_RUGBY: 
				details[0] = URL_RUGBY;
				details[1] = FILENAME_RUGBY;
				break;
			case SportsFactory.SPORT_SOCCER:
				details[0] = URL_SOCCER;
				details[1] = FILENAME_SOCCER;
				break;
			case SportsFactory.SPORT_CRICKET:
				details[0] = URL_CRICKET;
				details[1] = FILENAME_CRICKET;
				break;
			case SportsFactory.SPORT_CRICKET_TEST:
				details[0] = URL_CRICKET_TEST;
				details[1] = FILENAME_CRICKET_TEST;
				break;		
			default:
				throw new Exception("Invalid Sport");
				
		}
		return details;
	}

	/**
	 * Checks connectivity, parses, then saves: both failures throw before saveToLocalXml, so a
	 * failed refresh leaves the previous cache file as it was, while a failed save is only logged.
	 */
	private static void handleRefresh(Context con, String Url, String filename) throws Exception{
		DomReader dom = new DomReader(con);
		boolean inter = dom.isNetworkAvailable();
		if(!inter)
			throw new Exception("No internet connection availible");

        ArrayList<Sports> sports = dom.parseUrl(Url);

		if(sports == null)
			throw new Exception("No data was returned");
		else{
			Log.d("DomReader handleRefresh","System parsed Successfully");
		}

		if(sports == null)
			throw new Exception("parseUrl function failed");

		dom.saveToLocalXml(filename, sports);
	}
	
	/**
	 * True only when an active network exists and reports itself available; a null active network
	 * gives false. Whether the feed host answers is not tested.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
	}
	
	/**
	 * Static, so the choice applies to every instance and to the static refresh; no range check
	 * happens here, and a bad id fails later in getSportDetails.
	 */
	public static void setCurrentSport(int Sport){
		currentSport = Sport;
	}

	/**
	 * Generic cache-first load for currentSport. An unset or unknown sport throws out of the
	 * method because both checks run before the try; any later failure returns null.
	 */
	public ArrayList<Sports> getSportList() throws Exception {
		if(currentSport==0)
			throw new Exception("The current sport was not set with function setCurrentSport");
		
		Object[] details = getSportDetails(currentSport);
		String url = (String)details[0];
		String filename = (String)details[1];
		
		ArrayList<Sports> list = null;
		try {
			Log.d("DomReader getSportList", "Attempting to call get local function");
			ArrayList<Sports> cached = getLocalXml(filename);

			if (cached != null) {
				Log.d("DomReader getSportList", "Data was retrieved from the local Storage");
				list = cached;

			} else {
				Log.d("DomReader getSportList", "No data was retrieved from local storage");
				// A failing connectivity check is only logged, and the fetch is attempted anyway.
				try{
					if (!isNetworkAvailable()) {
						Log.d("DomReader getSportList", "Network out");
						return null;
					}
				}catch(Exception ex){
					ex.printStackTrace();
					Log.e("DomReaderError getSportList", "There was a problem checking the network status");
				}
				
				Log.d("DomReader getSportList", "Attemting to parse the " + url + "Url");
				list = parseUrl(url);
				// When parseUrl returned null, size() throws here, so the outer catch returns null
				// and nothing is saved.
				Log.d("DomReader getSportList","parsed data: " + list.size() + " found.");
				saveToLocalXml(filename, list);
			}
		} catch (Exception e) {
			Log.e("DomReader getSportList", "Something went wrong: " + e.getMessage());
			return null;
		}
		return list;
	}
}
