package app.core

/**
 * Empty marker interface.
 */
@SinceKotlin("1.2")
@MarkerAnnotation
interface Marker

/** Marks a marker interface. */
annotation class MarkerAnnotation
