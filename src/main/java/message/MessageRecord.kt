package message

/** One main-thread message as measured: wall and CPU time, type, duration, and when (ms). */
data class MessageRecord(
    val wallTime: Long,
    val msgType: Int,
    val cpuTime: Long,
    val duration: Long,
    val time: Long
)
