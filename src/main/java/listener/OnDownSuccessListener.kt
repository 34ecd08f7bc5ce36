/*
 * A download-success listener is a ResultCallback, told the saved file's path.
 */
package listener

typealias OnDownSuccessListener = ResultCallback
