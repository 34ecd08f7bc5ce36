/*
 * Adds bracket lookup of named groups, throwing when the collection lacks name support.
 */
package app.util.regex

@SinceKotlin("1.2")
operator fun MatchGroupCollection.get(name: String): MatchGroup? {
    return (this as? MatchNamedGroupCollection
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform."))[name]
}
