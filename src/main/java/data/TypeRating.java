/*
 * Holds one public rating, starting at 1, read and set directly.
 */
package data;

public class TypeRating {

  public float typeRating = 1;
  
  public TypeRating () { }
  
}
