/*
 * Wraps one ListModuleData under the field module.
 */
package com.tormelin.beandata.list;

public class ListModuleWrapper {
    public ListModuleData module;
}
