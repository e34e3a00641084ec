/*
 * Empty interface that Sports implements; it declares no methods.
 */
package za.zalrolia.ratings.utils;

public interface SportsInterface {
}
