package app.listener

import android.location.Location

/**
 * Receives the one-off location fix that requestCurrentLocation asks for; the fix can be null.
 */
interface LocationCallback {
    fun onLocationReceived(location: Location?)
}
