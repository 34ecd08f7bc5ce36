/*
 * Lets this package name listener.ProgressListener as ProgressCallback, same type.
 */
package callback

typealias ProgressCallback = listener.ProgressListener
