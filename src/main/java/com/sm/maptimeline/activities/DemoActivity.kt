package com.sm.maptimeline.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.sm.maptimeline.R

/**
 * Shown instead of the main screen while the "isStatusChanged" preference is true; Continue goes
 * on to MainActivity with the "comeFromDemo" extra, so the two screens do not bounce.
 */
class DemoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo)
        findViewById<AppCompatTextView>(R.id.tvContinue).setOnClickListener {
            launchActivity(Intent(this, MainActivity::class.java).putExtra("comeFromDemo", true))
            finish()
        }
    }
}
