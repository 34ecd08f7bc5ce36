package app.function

/** A function of one argument. */
typealias l_2<P, R> = Function1<P, R>
