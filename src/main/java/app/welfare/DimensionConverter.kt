package app.welfare

/** Converts design sizes to pixels the way the host app scales its screens. */
interface DimensionConverter {
    fun spToPx(sp: Float): Int

    fun dpToPx(dp: Float): Int

    fun toPixels(value: Float): Int

    fun resIdToDimension(resId: Int): Float
}
