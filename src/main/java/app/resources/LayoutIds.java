/*
 * Holds three integer layout identifiers. They are set in a static initializer, so they are not
 * compile-time constants.
 */
package app.resources;

public final class LayoutIds {
    public static final int layoutFirst;
    public static final int layoutSecond;
    public static final int layoutThird;
    static {
        layoutFirst = 2131427335;
        layoutSecond = 2131427378;
        layoutThird = 2131427405;
    }
}
