/*
 * Declares an empty clearAliases function and a Serializable alias for java.io.Serializable.
 */
package app.core

fun clearAliases()
{

}

typealias Serializable
        =
        java.io.Serializable
