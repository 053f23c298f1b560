/*
 * Serializable reminder record with text fields; the no-argument constructor yields id 0, null
 * text and unselected.
 */
package com.sm.maptimeline.datalayers.model

import java.io.Serializable

class EventReminderTbl(
    var eventId: Int,
    var eventName: String?,
    var eventDate: String?,
    var eventNote: String?,
    var eventReminder: String?
) : Serializable {
    var isSelected = false


    constructor() : this(0, null, null, null, null)


}
