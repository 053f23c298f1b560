// Stand-in for the maker's shared module (com.module.activities.ExitActivity), which is not served:
// opening it ends the app (it and every activity below it in the task finish at once).
package com.module.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAffinity()
    }
}
