/*
 * Null-tolerant checks on CharSequence values, which are compared by their toString text.
 */
package strings

/** String checks. */
object StringHelper {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    fun isEqual(a: CharSequence?, b: CharSequence?): Boolean = a?.toString() == b?.toString()

    /**
     * Two nulls count as equal, and null against any text does not.
     */
    fun isEqual(a: CharSequence?, b: CharSequence?, ignoreCase: Boolean): Boolean =
        a?.toString().equals(b?.toString(), ignoreCase)
}
