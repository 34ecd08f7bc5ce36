/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.tormelin.beandata;

public class CoolingRule {
}
