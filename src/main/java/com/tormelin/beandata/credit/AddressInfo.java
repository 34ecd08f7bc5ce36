/*
 * Serializable contact entry: a name, a phone and an address.
 */
package com.tormelin.beandata.credit;

public class AddressInfo implements java.io.Serializable {
    public String name;
    public String phone;
    public String address;
}
