/*
 * Declares an inline function a that takes a builder and has an empty body.
 */
@file:JvmName("d")

package b2

import app.function.l_2

@f
@SinceKotlin("1.3")
@kotlin.internal.b_2
@kotlin.internal.f
inline fun a(builder: l_2<in c_2, Unit>) {

}
