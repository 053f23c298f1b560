package utils

/**
 * Extras of the intent that starts PickLocationActivity, and the default stay length.
 */
object IntentKeys {
    fun timelineIdKey() = "activityId"
    fun timelineTypeKey() = "timelineType"
    fun defaultDurationKey() = "defaultDuration"
    fun startTimeKey() = "startTime"
    fun endTimeKey() = "endTime"
    fun sourceTypeKey() = "sourceType"
    fun pathTypeKey() = "pathType"
    fun extraTypeKey() = "extraType"

    /** Minutes of a new stay when the intent gives none. */
    fun defaultDurationValue() = 30
}
