/*
 * Wraps one description; Action_20018_Response holds it as speedDescriptionNew.
 */
package com.tormelin.beandata.response;

public class SpeedDescriptionInfo {
    public String description;
}
