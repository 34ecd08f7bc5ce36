/*
 * Declares no fields or methods of its own.
 */
package com.tormelin.beandata.shelf;

public class Response_1014 {
}
