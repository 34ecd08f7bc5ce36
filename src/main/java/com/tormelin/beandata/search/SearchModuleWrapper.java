/*
 * Wraps SearchData under the field name module.
 */
package com.tormelin.beandata.search;

public class SearchModuleWrapper {
    public SearchData module;
}
