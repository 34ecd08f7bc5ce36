/*
 * Declares no fields or methods of its own.
 */
package com.tormelin.beandata.response;

public class HalfScreenStyle {
}
