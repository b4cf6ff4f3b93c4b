/*
 * Answers calls from the Flutter side over one method channel, either by opening Android settings
 * screens that control whether this app may start by itself or run without battery optimization,
 * or by reporting whether it is already exempt from that optimization. Auto-start requests pick a
 * vendor branch from the lowercased device manufacturer, then try that vendor's activities in a
 * fixed order, stopping at the first that starts and otherwise falling back to this app's details
 * page. The launch branches reply success with null whether or not any screen actually opened, and
 * unknown method names reply not implemented.
 */
package com.pridebex.altaiseer_driver_app

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * The string fields are package and activity class names fed to ComponentName; if no matching
 * activity exists on the device, startActivity throws, and tryStartActivity turns that into moving
 * on to the next candidate.
 */
class MainActivity : FlutterActivity() {
    /**
     * Must equal the channel name used on the Dart side, or calls never reach this handler.
     */
    private val CHANNEL = "background.permission.channel"

    // OPPO / Realme brand keywords
    private val BRAND_OPPO = "oppo"
    /**
     * Brand values are lowercase because they are compared with contains against the lowercased
     * manufacturer string.
     */
    private val BRAND_REALME = "realme"

    // OPPO ColorOS package and components
    private val PACKAGE_OPPO_MAIN = "com.coloros.safecenter"
    private val PACKAGE_OPPO_FALLBACK = "com.oppo.safe"

    private val COMPONENT_OPPO_MAIN =
        "com.coloros.safecenter.startupapp.StartupAppListActivity"
    private val COMPONENT_OPPO_PERMISSION =
        "com.coloros.safecenter.permission.startup.StartupAppListActivity"
    private val COMPONENT_OPPO_FALLBACK =
        "com.oppo.safe.permission.startup.StartupAppListActivity"
    private val COMPONENT_OPPO_POWER_USAGE =
        "com.coloros.safecenter.powerui.PowerUsageModelActivity"

    // MIUI / Xiaomi / Redmi / Poco package and component
    private val BRAND_XIAOMI = "xiaomi"
    private val BRAND_REDMI = "redmi"
    private val BRAND_POCO = "poco"
    private val PACKAGE_XIAOMI_MAIN = "com.miui.securitycenter"
    private val COMPONENT_XIAOMI_MAIN =
        "com.miui.permcenter.autostart.AutoStartManagementActivity"

    // Vivo / iQOO package and components
    private val BRAND_VIVO = "vivo"
    private val PACKAGE_VIVO_MAIN = "com.iqoo.secure"
    private val PACKAGE_VIVO_FALLBACK = "com.vivo.permissionmanager"
    private val COMPONENT_VIVO_MAIN =
        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
    private val COMPONENT_VIVO_FALLBACK =
        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
    private val COMPONENT_VIVO_BG_STARTUP =
        "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Registered after super.configureFlutterEngine, so the handler is attached to the engine
        // this activity hosts.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {

                    "openAutoStartSettings" -> {
                        // Lowercasing lets values such as "Xiaomi" or "OPPO" match the constants;
                        // contains also matches names with extra text around the brand.
                        val manufacturer = Build.MANUFACTURER.lowercase()
                        // Conditions are tested top to bottom and the first match wins, e.g.
                        // "realme" satisfies the first test and goes to openOppoAutoStart.
                        when {
                            // Oppo / Realme
                            manufacturer.contains(BRAND_OPPO) ||
                                    manufacturer.contains(BRAND_REALME) -> {
                                openOppoAutoStart()
                            }

                            // Vivo
                            manufacturer.contains(BRAND_VIVO) -> {
                                openVivoAutoStart()
                            }

                            // Xiaomi / Redmi / Poco
                            manufacturer.contains(BRAND_XIAOMI) ||
                                    manufacturer.contains(BRAND_REDMI) ||
                                    manufacturer.contains(BRAND_POCO) -> {
                                openMiAutoStart()
                            }

                            else -> {
                                // Other manufacturers: fall back
                                // to the app info page.
                                openAppSettings()
                            }
                        }
                        // Sent after any branch, so Dart cannot tell which screen, if any, was
                        // shown.
                        result.success(null)
                    }

                    "requestIgnoreBatteryOptimizations" -> {
                        try {
                            val intent = Intent(
                                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                            )
                            // The package URI names this app, so the system request targets it.
                            intent.data = Uri.parse("package:$packageName")
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A failed launch is only logged; the caller still receives a null
                        // success.
                        result.success(null)
                    }

                    "requestEnableBatteryOptimizations" -> {
                        try {
                            // This action opens the general battery optimization settings list and
                            // carries no package URI, so no single app is preselected.
                            val intent = Intent(
                                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        result.success(null)
                    }

                    "isIgnoringBatteryOptimizations" -> {
                        // Returns true when this package is already exempt, letting Dart check the
                        // outcome after a request screen closes.
                        val pm = getSystemService(POWER_SERVICE) as PowerManager
                        result.success(pm.isIgnoringBatteryOptimizations(packageName))
                    }

                    else -> result.notImplemented()
                }
            }
    }

    // --------------------------------------------------------------
    //  OPPO / Realme auto-start entry
    // --------------------------------------------------------------
    private fun openOppoAutoStart() {
        // Tried in list order; the first component that starts ends the method.
        val candidateComponents = listOf(
            ComponentName(PACKAGE_OPPO_MAIN, COMPONENT_OPPO_MAIN),
            ComponentName(PACKAGE_OPPO_MAIN, COMPONENT_OPPO_PERMISSION),
            ComponentName(PACKAGE_OPPO_MAIN, COMPONENT_OPPO_POWER_USAGE),
            ComponentName(PACKAGE_OPPO_FALLBACK, COMPONENT_OPPO_FALLBACK)
        )

        for (cn in candidateComponents) {
            // tryStartActivity returns false when the launch throws, so the loop continues to the
            // next candidate.
            if (tryStartActivity(cn)) return
        }

        // Last-resort: open the generic app details settings.
        try {
            // Reached only when all four candidates failed; if this launch also throws,
            // openAppSettings retries with this app's package URI.
            val fallback = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            fallback.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(fallback)
        } catch (e: Exception) {
            openAppSettings()
        }
    }

    // --------------------------------------------------------------
    //  Vivo auto-start entry
    // --------------------------------------------------------------
    private fun openVivoAutoStart() {
        // Three candidates across two packages, tried in order before the app details page.
        val candidateComponents = listOf(
            ComponentName(PACKAGE_VIVO_MAIN, COMPONENT_VIVO_MAIN),
            ComponentName(PACKAGE_VIVO_MAIN, COMPONENT_VIVO_BG_STARTUP),
            ComponentName(PACKAGE_VIVO_FALLBACK, COMPONENT_VIVO_FALLBACK)
        )

        for (cn in candidateComponents) {
            if (tryStartActivity(cn)) return
        }

        // None of the components could be started; fall back to the
        // app info page.
        openAppSettings()
    }

    // --------------------------------------------------------------
    //  Xiaomi / Redmi / Poco auto-start entry
    // --------------------------------------------------------------
    private fun openMiAutoStart() {
        // Only one Xiaomi component is tried; on failure the app details page is opened.
        val component = ComponentName(PACKAGE_XIAOMI_MAIN, COMPONENT_XIAOMI_MAIN)
        if (!tryStartActivity(component)) {
            openAppSettings()
        }
    }

    // --------------------------------------------------------------
    //  Helpers
    // --------------------------------------------------------------
    private fun tryStartActivity(component: ComponentName): Boolean {
        // True means startActivity returned without throwing, i.e. the activity was found and
        // launched, not that the user changed any setting; any exception, including a security
        // one, yields false.
        return try {
            val intent = Intent()
            intent.component = component
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns false if even the app details page cannot be opened; there is no further fallback,
     * so the request ends without a screen.
     */
    private fun openAppSettings(): Boolean {
        return try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
