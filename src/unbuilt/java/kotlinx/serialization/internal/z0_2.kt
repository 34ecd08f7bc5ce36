/*
 * Fills in the x_2 hooks for Array<Element>, using an ArrayList as the working collection. Arrays
 * are read by iterator and size, copied into a list through asList, and filled by indexed insert
 * after capacity is reserved. They are turned back into an array by o0_2.q with the stored element
 * class. The descriptor is built once from the element serializer's descriptor and reused on every
 * access.
 */
package kotlinx.serialization.internal

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal class z0_2<ElementKlass : Any, Element : ElementKlass?>(
    kClass: KClass<ElementKlass>,
    eSerializer: KSerializer<Element>
) : x_2<Element, Array<Element>, ArrayList<Element>>(eSerializer) {
    private val b: KClass<ElementKlass> = kClass
    private val c: SerialDescriptor = kotlinx.serialization.internal.d(eSerializer.descriptor)

    override val descriptor: SerialDescriptor
        get() = c

    override fun a(): ArrayList<Element> = ArrayList()

    override fun ArrayList<Element>.b(): Int = size

    override fun ArrayList<Element>.c(size: Int) = ensureCapacity(size)

    override fun Array<Element>.d(): Iterator<Element> = iterator()

    override fun Array<Element>.e(): Int = size

    override fun ArrayList<Element>.n(index: Int, element: Element) {
        add(index, element)
    }

    override fun Array<Element>.k(): ArrayList<Element> = ArrayList(asList())

    override fun ArrayList<Element>.l(): Array<Element> = o0_2.q(this, b)
}
