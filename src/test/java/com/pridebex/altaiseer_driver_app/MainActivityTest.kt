/*
 * Robolectric tests of MainActivity's channel handler, each driven through Phone.call: one phone
 * set up by maker, registered screens and battery exemption, then one method sent and the Outcome
 * checked. Most tests demand exactly one success(null) reply and one started intent, then compare
 * its action, data or component. The rest check the exemption answer, an unhandled method, and a
 * phone missing its Settings screens.
 */
package com.pridebex.altaiseer_driver_app

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Intents about this app must carry exactly this package: URI, and Phone's filters for those
     * actions accept only the package scheme.
     */
    private val appPackage = Uri.parse("package:com.pridebex.altaiseer_driver_app")

    /** Asserts one success(null) and the one screen started, returned for further checks. */
    private fun Phone.Outcome.startedOnly(): Intent {
        assertEquals(listOf("success(null)"), replies)
        // started holds every intent launched during the call, so a second launch, or none at all,
        // fails here.
        assertEquals(1, started.size)
        return started[0]
    }

    private fun Phone.Outcome.assertStarted(action: String, data: Uri?) = startedOnly().let {
        assertEquals(action, it.action)
        assertEquals(data, it.data)
    }

    private fun assertAppDetails(outcome: Phone.Outcome) =
        outcome.assertStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appPackage)

    @Test
    fun openAutoStartSettingsStartsTheMiuiScreen() {
        val miui = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        val intent = Phone.call("openAutoStartSettings", "XiaoMi", listOf(miui)).startedOnly()
        assertEquals(miui, intent.component)
        // Masking flags with FLAG_ACTIVITY_NEW_TASK gives a nonzero value only when that bit was
        // set.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun requestIgnoreBatteryOptimizationsAsksForThisApp() = Phone.call("requestIgnoreBatteryOptimizations")
        .assertStarted(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, appPackage)

    @Test
    fun requestEnableBatteryOptimizationsOpensTheList() = Phone.call("requestEnableBatteryOptimizations")
        .assertStarted(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, null)

    @Test
    fun isIgnoringBatteryOptimizationsTellsWhetherTheAppIsExempt() {
        assertEquals(listOf("success(true)"), Phone.call("isIgnoringBatteryOptimizations", exempt = true).replies)
        // exempt defaults to false, so this call sees an app that is not exempt.
        assertEquals(listOf("success(false)"), Phone.call("isIgnoringBatteryOptimizations").replies)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // No handled method has this name, so the reply is notImplemented and nothing starts.
        val outcome = Phone.call("openBatterySaver")
        assertEquals(listOf("notImplemented"), outcome.replies)
        assertEquals(emptyList<Intent>(), outcome.started)
    }

    @Test
    fun otherMakersGetTheAppDetailsPage() = assertAppDetails(Phone.call("openAutoStartSettings", "samsung"))

    @Test
    fun autoStartFallsBackAlongEachMakersCandidates() {
        assertAppDetails(Phone.call("openAutoStartSettings", "vivo"))
        assertAppDetails(Phone.call("openAutoStartSettings", "OPPO"))
        val second = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
        assertEquals(second, Phone.call("openAutoStartSettings", "realme", listOf(second)).startedOnly().component)
    }

    @Test
    fun missingExemptionScreenStillRepliesOnce() {
        // No Settings screen resolves here, and checkActivities makes such a start throw, so this
        // checks that the call still ends in one reply.
        val outcome = Phone.call("requestIgnoreBatteryOptimizations", settings = emptyList())
        assertEquals(listOf("success(null)"), outcome.replies)
        assertEquals(emptyList<Intent>(), outcome.started)
    }
}
