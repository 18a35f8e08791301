package app.core

import app.core.y42

/**
 * Empty marker interface.
 */
@SinceKotlin("1.2")
@y42
interface Marker
