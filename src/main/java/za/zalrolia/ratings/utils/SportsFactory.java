/*
 * Converts the root element of a parsed ranking feed into a list of Sports objects. sportToInt
 * maps the root's name to one of four SPORT_ ids, and createSportsList switches on that id. For
 * each child of the root it scans that child's own children by case-insensitive name, keeps the
 * text of the entity, position, rating and icon elements, and builds one Rugby, Soccer or Cricket
 * object. Both cricket ids build Cricket objects, and DomReader uses the same ids to choose a feed
 * URL and cache file.
 */
package za.zalrolia.ratings.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SportsFactory {
    
    //The constants for attributes
    public static final String ATTRIBUTE_POSITION="position";
    public static final String ATTRIBUTE_ENTITY="entity";
    public static final String ATTRIBUTE_ICON = "icon";
    public static final String ATTRIBUTE_RATING = "rating";
    
    /**
     * sportToInt produces these values from root names; DomReader.RUGBY repeats the value 1.
     */
    public static final int SPORT_RUGBY = 1;
    public static final int SPORT_SOCCER = 2;
    public static final int SPORT_CRICKET = 3;
    public static final int SPORT_CRICKET_TEST = 4;
    
    /**
     * Returns one entry per child node of the root, in document order, and an empty list for an
     * empty root; an unrecognised root name throws. Text nodes count too: a root holding newline,
     * team, newline, team, newline gives five entries, and the three built from whitespace have
     * all four fields null, since a text node has no children.
     */
    public static ArrayList<Sports> createSportsList(Element document) throws Exception{
        Log.d("SportsFactory createSportsList", "Document Element recieved with name"+document.getNodeName());
        // An unmatched name gives -1, which reaches the default branch below.
        int SportId = sportToInt(document.getNodeName());
        String entity, position, rating, icon;
        // These shared locals serve the rugby, soccer and cricket-test branches; the cricket
        // branch declares its own.
        entity=position=rating=icon=null;
        Sports object = null;
        ArrayList<Sports> sportList = new ArrayList<Sports>();
        
        switch(SportId){
            case SPORT_RUGBY:
                NodeList nodes = document.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node currentTeam = nodes.item(i);
                    NodeList attr = currentTeam.getChildNodes();
                    // Cleared per child so a team lacking an element gets null rather than the
                    // previous team's value.
                    entity=position=rating=icon=null;

                    // Every child is tested against all four names, and when a name repeats the
                    // last occurrence wins. getTextContent returns all text below the element, so
                    // an entity element containing New Zealand gives exactly that text.
                    for(int e=0; e<attr.getLength(); e++){
                        Node currentAttr = attr.item(e);
                        if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ENTITY))
                            entity=currentAttr.getTextContent();
                        if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_POSITION))
                            position=currentAttr.getTextContent();
                        if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_RATING))
                            rating=currentAttr.getTextContent();
                        if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ICON))
                            icon=currentAttr.getTextContent();
                        
                    }// end of attribute loop
                    // The constructor takes name, rating, position, icon in that order, unlike the
                    // field order, and assigns each to its field by name.
                    object = new Rugby(entity,rating,position,icon);
                    sportList.add(object);
                }// end of list of teams loop
                
                
                break;
            case SPORT_SOCCER:
              // i is declared inside this case, but all cases of a switch share one scope, so the
              // cricket cases below reuse it without declaring it.
              int i = 0;
              Log.d("SportsFactory createSportList","Entered Case Soccer. Attempting to proccess the data");
              //Getting all the child nodes for the root element
                NodeList nodesSoccer = document.getChildNodes();
                // The count includes whitespace text nodes, so it can exceed the number of teams.
                Log.d("SportsFactory createSportList",nodesSoccer.getLength() + " elements was found for soccer sport");
              for(i=0;i<nodesSoccer.getLength();i++){
                
                Node currentTeam = nodesSoccer.item(i);
                NodeList attr = currentTeam.getChildNodes();
                entity=position=rating=icon=null;
                
                for(int e=0; e<attr.getLength(); e++){
                    
                    Node currentAttr = attr.item(e);
                    // Each child node's name is logged, including text nodes, which the DOM names
                    // #text.
                    Log.i("SportsFactory", "Current attribute " + currentAttr.getNodeName());
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ENTITY)){
                        entity=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved a entity name"+entity);
                    }
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_POSITION)){
                        position=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved a position "+position);
                    }
                    // Soccer matches a point element instead of rating and stores its text in the
                    // rating field, so rating holds points for soccer rows; a rating element in a
                    // soccer feed is ignored.
                    if(currentAttr.getNodeName().equalsIgnoreCase(Soccer.ATTRIBUTE_POINT)){
                        rating=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved points "+rating);
                    }
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ICON)){
                        icon=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved link to flag "+icon);
                    }
      
                }
              // Soccer's constructor also prints the row to standard output.
              object = new Soccer(entity,rating,position,icon);
              sportList.add(object);
              }// end of for loop
              
              Log.d("SportsFactory createSportsList", sportList.size() + " sports objects was created by sportsfactory from the document");
              // This pass only logs the built rows; the list itself is not changed.
              Iterator<Sports> iter = sportList.iterator();
              while(iter.hasNext()){
                  Sports test = iter.next();
                  Log.d("SportsFactory createSportsList", "Name of entity: " + test.entity);
                  // rating is logged as points here because soccer keeps points in that field.
                  Log.d("SportsFactory", "rating or points" + test.rating);
                  Log.d("SportsFactory createSportsList", "Link to icon for that sport type" + test.icon);
              }
              break;
                
            case SPORT_CRICKET:
              i = 0;
              Log.d("SportsFactory createSportList","Entered Case Soccer. Attempting to proccess the data");
              //Getting all the child nodes for the root element
                NodeList nodesCricket = document.getChildNodes();
                Log.d("SportsFactory createSportList",nodesCricket.getLength() + " elements was found for soccer sport");
              for(i=0;i<nodesCricket.getLength();i++){
                
                Node currentTeam = nodesCricket.item(i);
                NodeList attr = currentTeam.getChildNodes();
                // Block-local variables start null for each child, giving the same per-team reset
                // as the shared locals in the other branches.
                String entityC = null;
                String positionC = null;
                String ratingC = null;
                String iconC = null;
                
                for(int e=0; e<attr.getLength(); e++){
                    
                    Node currentAttr = attr.item(e);
                    Log.i("SportsFactory", "Current attribute " + currentAttr.getNodeName());
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ENTITY)){
                        entityC=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved a entity name"+entityC);
                    }
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_POSITION)){
                        positionC=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved a position "+positionC);
                    }
                    // ODI feeds use the rating element, unlike soccer's point.
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_RATING)){
                        ratingC=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved points "+ratingC);
                    }
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ICON)){
                        iconC=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved link to flag "+iconC);
                    }
      
                }
              // Cricket rows carry no marker of ODI versus test; the feed they came from is the
              // only difference.
              object = new Cricket(entityC,ratingC,positionC,iconC);
              sportList.add(object);
              }// end of for loop
              
              Log.d("SportsFactory createSportsList", sportList.size() + " sports objects was created by sportsfactory from the document");
              Iterator<Sports> iterC = sportList.iterator();
              while(iterC.hasNext()){
                  Sports testC = iterC.next();
                  Log.d("SportsFactory createSportsList", "Name of entity: " + testC.entity);
                  Log.d("SportsFactory", "rating or points" + testC.rating);
                  Log.d("SportsFactory createSportsList", "Link to icon for that sport type" + testC.icon);
              }
              break;
            
            // Test cricket is parsed exactly like one-day cricket and also yields Cricket objects.
            case SPORT_CRICKET_TEST:
              i = 0;
              Log.d("SportsFactory createSportList","Entered Case Soccer. Attempting to proccess the data");
              //Getting all the child nodes for the root element
                NodeList nodesCricketTest = document.getChildNodes();
                Log.d("SportsFactory createSportList",nodesCricketTest.getLength() + " elements was found for soccer sport");
              for(i=0;i<nodesCricketTest.getLength();i++){
                
                Node currentTeam = nodesCricketTest.item(i);
                NodeList attr = currentTeam.getChildNodes();
                // Cricket-test reuses the shared locals, reset here as in the rugby and soccer
                // branches.
                entity=position=rating=icon=null;
                
                for(int e=0; e<attr.getLength(); e++){
                    
                    Node currentAttr = attr.item(e);
                    Log.i("SportsFactory", "Current attribute " + currentAttr.getNodeName());
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ENTITY)){
                        entity=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved a entity name"+entity);
                    }
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_POSITION)){
                        position=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved a position "+position);
                    }
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_RATING)){
                        rating=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved points "+rating);
                    }
                    if(currentAttr.getNodeName().equalsIgnoreCase(ATTRIBUTE_ICON)){
                        icon=currentAttr.getTextContent();
                        Log.i("SportFactory createSportList", "Retrieved link to flag "+icon);
                    }
      
                }
              // Argument order matches the Rugby and Soccer calls: name, rating, position, icon.
              object = new Cricket(entity,rating,position,icon);
              sportList.add(object);
              }// end of for loop
              
              Log.d("SportsFactory createSportsList", sportList.size() + " sports objects was created by sportsfactory from the document");
              Iterator<Sports> iterCT = sportList.iterator();
              while(iterCT.hasNext()){
                  Sports testC = iterCT.next();
                  Log.d("SportsFactory createSportsList", "Name of entity: " + testC.entity);
                  Log.d("SportsFactory", "rating or points" + testC.rating);
                  Log.d("SportsFactory createSportsList", "Link to icon for that sport type" + testC.icon);
              }
              break;
                
            default:
                // Only -1 from sportToInt reaches here, since every SPORT_ id has a case;
                // DomReader.parseUrl catches this exception and returns null.
                throw new Exception("Sport with id "+SportId+" not supported Jet");
        }
        
        return sportList;
    }
    
    /**
     * Compares the root name against four fixed names ignoring case, so Rugby and RUGBY both give
     * 1 and cricket_odi gives 3; anything else gives -1. A null name throws on the first
     * comparison.
     */
    public static int sportToInt(String sport){
        Log.d("SportFactory sportToInt", "Received Sport " + sport + " converting to its int value");
        int id = -1;
        
        // These root names differ from DomReader's cache file names, for example cricket_odi here
        // but cricket there.
        if(sport.equalsIgnoreCase("rugby"))
            id = SPORT_RUGBY;
        else if(sport.equalsIgnoreCase("soccer"))
            id = SPORT_SOCCER;
        else if(sport.equalsIgnoreCase("cricket_odi"))
            id = SPORT_CRICKET;
        else if(sport.equalsIgnoreCase("cricket_test"))
          id = SPORT_CRICKET_TEST;
        
        return id;
    }
}
