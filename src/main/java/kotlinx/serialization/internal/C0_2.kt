package kotlinx.serialization.internal

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

/** A cache of serializers looked up by class; a returns the serializer for the key, or null. */
internal interface C0_2<T> {
    fun a(key: KClass<Any>): KSerializer<T>?
}
