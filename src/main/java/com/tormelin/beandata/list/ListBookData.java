package com.tormelin.beandata.list;

public class ListBookData {
}
