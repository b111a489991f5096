/*
 * Creates one Singleton when the class initializes and keeps it in a reassignable public static
 * field.
 */
package app.core2;

public class SingletonHolder {
    public static Singleton instance = new Singleton();
}
