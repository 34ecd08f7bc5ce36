package kotlinx.serialization.internal

import kotlinx.serialization.KSerializer

/** One cache entry, so that a class without a serializer is cached as well (a is then null). */
internal class m_2<T>(@JvmField val a: KSerializer<T>?)
