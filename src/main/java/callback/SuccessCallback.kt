/*
 * Lets this package name listener.ResponseListener as SuccessCallback, same type.
 */
package callback

typealias SuccessCallback = listener.ResponseListener
