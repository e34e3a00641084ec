/*
 * Base of every ranking row: four public text fields filled by subclass constructors, serializable
 * so DomReader can cache whole lists of rows.
 */
package za.zalrolia.ratings.utils;

import java.io.Serializable;

public abstract class Sports implements SportsInterface,Serializable{
  
  private static final long serialVersionUID = -960976194590927781L;
  //Common attributes for all sports
  public String entity;
  public String position;
  public String icon;
  public String rating;
  
  
  public String getCompalation(){
    return "Not implemented jet";
  }
}
