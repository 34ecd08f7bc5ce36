package app.welfare

/** Gives the current server time in ms. */
interface TimeProvider {
    fun currentTime(): Long
}
