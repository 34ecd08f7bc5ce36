/*
 * Lets this package name listener.ResultCallback as FileSuccessListener, same type.
 */
package callback

typealias FileSuccessListener = listener.ResultCallback
