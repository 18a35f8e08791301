/*
 * Gives code in this package short names that resolve directly to the java.util collection
 * classes, each usable from Kotlin 1.1 on.
 */
package app.core

import kotlin.SinceKotlin

@SinceKotlin("1.1")
typealias ArrayList<E> = java.util.ArrayList<E>

@SinceKotlin("1.1")
typealias LinkedHashMap<K, V> = java.util.LinkedHashMap<K, V>

@SinceKotlin("1.1")
typealias HashMap<K, V> = java.util.HashMap<K, V>

@SinceKotlin("1.1")
typealias LinkedHashSet<E> = java.util.LinkedHashSet<E>

@SinceKotlin("1.1")
typealias HashSet<E> = java.util.HashSet<E>

/**
 * Unlike the other aliases, this names a marker interface for lists with fast indexed access, not
 * a concrete class.
 */
@SinceKotlin("1.1")
typealias RandomAccess = java.util.RandomAccess
