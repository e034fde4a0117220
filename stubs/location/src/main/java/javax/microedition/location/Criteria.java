/*
 * Stand-in for Criteria of the Java ME Location API (JSR-179): the stand-in provider has no
 * criteria to choose by.
 */
package javax.microedition.location;

public class Criteria {
}
