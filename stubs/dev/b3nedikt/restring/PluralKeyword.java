package dev.b3nedikt.restring;

/** Stand-in for Restring (dev.b3nedikt.restring:restring, not served): the plural categories of a quantity string. */
public enum PluralKeyword {
    ZERO, ONE, TWO, FEW, MANY, OTHER
}
