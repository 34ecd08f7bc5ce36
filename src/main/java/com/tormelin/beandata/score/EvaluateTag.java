/*
 * A tag with id and name, listed by Response_10008 and Response_100081.
 */
package com.tormelin.beandata.score;

public class EvaluateTag {
    public long id;
    public String name;
}
