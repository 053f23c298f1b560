package app.callbacks

/**
 * The screen that an ad or purchase flow calls back when it has finished.
 */
interface AdHost {
    fun onComplete()
}
