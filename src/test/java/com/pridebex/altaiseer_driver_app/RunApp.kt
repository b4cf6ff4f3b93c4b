/*
 * Runs one Phone.call built from system properties and prints its replies and started intents, for
 * example with -Dmethod=openAutoStartSettings -Dmanufacturer=XiaoMi -Dscreens=pkg/cls.
 */
package com.pridebex.altaiseer_driver_app

import android.content.ComponentName
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app on a phone and sends one call from its Dart side; see README for the command.
 * A plain `mvn test` skips it: its name matches none of Surefire's default includes.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val outcome = Phone.call(
            System.getProperty("method"),
            System.getProperty("manufacturer", "Google"),
            System.getProperty("screens", "").split(',').filter { it.isNotBlank() }
                .map { ComponentName.unflattenFromString(it)!! },
            System.getProperty("exempt").toBoolean(),
        )
        val started = outcome.started.joinToString("; ") { "${it.action} ${it.data} ${it.component?.flattenToString()}" }
        println("replies: ${outcome.replies}; started: ${started.ifEmpty { "none" }}")
    }
}
