/*
 * An empty reply type that declares no fields at all.
 */
package com.tormelin.content.response;

public class BuyFullBookResponse {
}
