/*
 * A failure listener is a FailureCallback, given the error ending a request.
 */
package listener

typealias OnFailureListener = FailureCallback
