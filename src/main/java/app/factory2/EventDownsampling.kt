package app.factory2

/**
 * Reduces a window of acceleration samples (magnitudes in m/s²) to one value: their root mean
 * square after the gravity of the window's mean is taken out.
 */
class EventDownsampling {

    fun downsample(magnitudes: FloatArray, count: Int): Float {
        if (count == 0) return 0f
        var mean = 0.0
        for (i in 0 until count) mean += magnitudes[i]
        mean /= count
        var sum = 0.0
        for (i in 0 until count) {
            val d = magnitudes[i] - mean
            sum += d * d
        }
        return Math.sqrt(sum / count).toFloat()
    }
}
