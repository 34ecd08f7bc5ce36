/*
 * Memoizes the compute function per Java class in a concurrent map. Each result is stored wrapped
 * in m_2, so a null result is cached too and not recomputed.
 */
package kotlinx.serialization.internal

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

internal class z_2<T>(compute: (KClass<*>) -> KSerializer<T>?) : C0_2<T> {
    private val a: (KClass<*>) -> KSerializer<T>? = compute
    private val b: ConcurrentHashMap<Class<*>, m_2<T>> = ConcurrentHashMap()

    override fun a(key: KClass<Any>): KSerializer<T>? {
        return b.getOrPut(key.java) { m_2(a.invoke(key)) }.a
    }
}
