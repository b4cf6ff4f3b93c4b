/*
 * Builds a Robolectric phone and plays one call from the app's Dart side. It sets the maker,
 * registers each Settings screen with a matching intent filter plus the given maker components,
 * and sets the battery exemption. Only then does it start MainActivity and send the method on its
 * channel. The shadows must be ready before the method is sent, because the handler resolves
 * intents against them.
 */
package com.pridebex.altaiseer_driver_app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import android.provider.Settings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/**
 * The phone that MainActivity runs on here (Robolectric's Android), and the app's Dart side calling
 * it through the Flutter stand-in. Shared by RunApp and the tests.
 */
object Phone {
    /** Android's stock Settings screens for the actions MainActivity uses, and whether each asks for a package: URI. */
    val SETTINGS_SCREENS = mapOf(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS to ("InstalledAppDetails" to true),
        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS to ("RequestIgnoreBatteryOptimizations" to true),
        Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS to ("HighPowerApplicationsActivity" to false),
    )

    class Outcome(val replies: List<String>, val started: List<Intent>)

    /** Launches MainActivity on a phone by [manufacturer] that has [settings] and the maker [screens], then sends [method]. */
    fun call(
        method: String,
        manufacturer: String = "Google",
        screens: List<ComponentName> = emptyList(),
        exempt: Boolean = false,
        settings: Collection<String> = SETTINGS_SCREENS.keys,
    ): Outcome {
        ShadowBuild.setManufacturer(manufacturer)
        val app = RuntimeEnvironment.getApplication()
        // With this on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a phone lacking that screen.
        shadowOf(app).checkActivities(true)
        val packages = shadowOf(app.packageManager)
        for (action in settings) {
            // getValue throws for any action outside SETTINGS_SCREENS, so settings may list only
            // its keys.
            val (name, asksForPackage) = SETTINGS_SCREENS.getValue(action)
            val screen = ComponentName("com.android.settings", "com.android.settings.$name")
            packages.addActivityIfNotPresent(screen)
            packages.addIntentFilterForActivity(screen, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // A filter with no scheme matches only intents without data, so the list screen
                // rejects a package: URI while the other two require one.
                if (asksForPackage) addDataScheme("package")
            })
        }
        // Maker screens get no filter, so only explicit intents naming them resolve.
        screens.forEach { packages.addActivityIfNotPresent(it) }
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, exempt)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val replies = activity.flutterEngine!!.dartExecutor.binaryMessenger
            .invokeMethod("background.permission.channel", method)
        // nextStartedActivity removes and returns the oldest started intent, or null once drained,
        // so the sequence yields them all in order.
        return Outcome(replies, generateSequence { shadowOf(activity).nextStartedActivity }.toList())
    }
}
