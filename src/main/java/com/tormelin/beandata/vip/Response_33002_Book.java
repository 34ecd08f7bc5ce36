package com.tormelin.beandata.vip;

public class Response_33002_Book {
    public long bookId;
    public int canReceive;
}
