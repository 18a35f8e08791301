package app.core

import kotlin.SinceKotlin

/**
 * Marker interface extending [SelectableMarker].
 */
@SinceKotlin("1.2")
@MarkerAnnotation
interface ItemMarker : SelectableMarker
