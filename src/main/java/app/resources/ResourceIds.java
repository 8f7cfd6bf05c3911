/*
 * Holds a single generated integer resource id constant for abc_vector_test.
 */
package app.resources;

public abstract class ResourceIds {
   public static final int abc_vector_test = 2131165262;
}
