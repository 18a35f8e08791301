/*
 * Lists three flush modes: immediately, at a boundary, or at the end.
 */
package app.core;

public enum FlushMode {

    IMMEDIATE,

    BOUNDARY,

    END

}
