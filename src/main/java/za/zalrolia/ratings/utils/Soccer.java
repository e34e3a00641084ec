/*
 * Holds one soccer ranking row, where the factory puts the point element's text into rating. The
 * constructor prints toString to standard output, and serialVersionUID must stay unchanged for
 * cached soccer lists to read back.
 */
package za.zalrolia.ratings.utils;

public class Soccer extends Sports {
    
    public static final String ATTRIBUTE_CLIMBFALL = "climbfall";
    public static final String ATTRIBUTE_POINT = "point";
	private static final long serialVersionUID = 9218919450486361403L;
    
    public Soccer(String name, String rating, String position, String icon){
        this.entity=name;
        this.position=position;
        this.rating=rating;
        this.icon=icon;
        System.out.println(this.toString());
    }
    
    public String toString(){
        return "Soccer Entity: "+this.entity+" position "+this.position+" icon "+this.icon;
    }
}
