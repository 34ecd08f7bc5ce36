package com.tormelin.beandata.readend;

public class Response147 {
}
