/*
 * Lets this package use the welfare callback type as WelfareItemCallback.
 */
package callback

typealias WelfareItemCallback = com.tormelin.welfare2.WelfareCallback
