package app.function

import kotlin.SinceKotlin
import kotlin.jvm.internal.FunctionBase

/**
 * A function that takes a variable number of arguments.
 */
@SinceKotlin("1.3")
interface VarargFunction<out R> : Function<R>, FunctionBase<R> {
    /**
     * Declared again without a body, so every implementer must report its own arity.
     */
    override val arity: Int

    /**
     * Invokes the function with the specified arguments.
     */
    operator fun invoke(vararg args: Any?): R
}
