package app.core

import kotlin.SinceKotlin

/**
 * Marker interface extending [Marker].
 */
@SinceKotlin("1.2")
@MarkerAnnotation
interface ItemMarker : Marker
