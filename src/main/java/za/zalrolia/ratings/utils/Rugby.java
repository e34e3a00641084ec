/*
 * Holds one rugby ranking row in the inherited Sports fields; its toString shows only entity and
 * position.
 */
package za.zalrolia.ratings.utils;

public class Rugby extends Sports {
  
  public Rugby(String name, String rating, String position, String icon){
      this.entity=name;
      this.position=position;
      this.rating=rating;
      this.icon=icon;
  }
  public String toString(){
    return this.entity + " " + this.position + " ";
  }
}
