/*
 * Implements Kotlin's Random on top of ThreadLocalRandom, looking up the calling thread's
 * generator on every call instead of holding one. The range methods pass straight through, so
 * upper bounds are exclusive. ThreadLocalRandom throws IllegalArgumentException for a non-positive
 * bound or when from is not below until.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

/**
 * Uses [ThreadLocalRandom] as an implementation.
 */
internal class ThreadLocalRandomImpl : AbstractPlatformRandom() {
    override val impl: Random get() = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
