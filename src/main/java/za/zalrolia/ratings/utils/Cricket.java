/*
 * Holds one cricket ranking row, for both ODI and test feeds, in the inherited Sports fields.
 */
package za.zalrolia.ratings.utils;

public class Cricket extends Sports {
    
    public Cricket(String name, String rating, String position, String icon){
        this.entity=name;
        this.position=position;
        this.rating=rating;
        this.icon=icon;
    }
}
