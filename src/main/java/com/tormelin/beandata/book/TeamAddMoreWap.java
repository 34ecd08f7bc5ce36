/*
 * Wraps a single TeamAddMore under the field teamAddMores.
 */
package com.tormelin.beandata.book;

public class TeamAddMoreWap {
    public TeamAddMore teamAddMores;
}
