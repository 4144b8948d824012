/*
 * Exposes Android picture-in-picture to JavaScript as an Expo module: it can report whether the
 * feature is available, report whether the activity is in miniature, and change the settings. The
 * three fields are shared state: regler writes them, and buildPipParams reads them each time it
 * builds params. On API 28 and newer, regler also pushes fresh params to the current activity on
 * the UI thread. The leave hook enters PiP only while auto-enter is on, and OnDestroy turns it
 * off.
 */
package unnamed

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.os.Build
import android.util.Rational
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlin.math.max

class PictureInPictureModule : Module() {
    var autoEnterEnabled = false
    var aspectWidth = 9
    var aspectHeight = 16

    override fun definition() = ModuleDefinition {
        Name("LbnPip")
        Function("estPossible") { isPipAvailable() }
        Function("estEnMiniature") {
            val ctx = appContext.currentActivity ?: return@Function false
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ctx.isInPictureInPictureMode
        }
        Function("regler") { enabled: Boolean, width: Int, height: Int ->
            autoEnterEnabled = enabled
            // Flooring at 1 keeps zero or negative input from giving Rational a zero denominator;
            // for example, regler(true, 0, -5) stores 1:1.
            aspectWidth = max(1, width)
            aspectHeight = max(1, height)
            val ctx = appContext.currentActivity
            if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ctx.runOnUiThread {
                    // buildPipParams returns null below API 26, so the elvis return skips the call
                    // there.
                    ctx.setPictureInPictureParams(buildPipParams() ?: return@runOnUiThread)
                }
            }
        }
        OnUserLeavesActivity {
            val ctx = appContext.currentActivity ?: return@OnUserLeavesActivity
            // When auto-enter is off, leaving the activity changes nothing.
            if (!autoEnterEnabled) return@OnUserLeavesActivity
            buildPipParams()?.let {
                ctx.enterPictureInPictureMode(it)
            }
        }
        OnDestroy { autoEnterEnabled = false }
    }

    fun isPipAvailable(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val ctx = appContext.reactContext ?: return false
        return ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    fun buildPipParams(): PictureInPictureParams? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        val builder = PictureInPictureParams.Builder()
        val safeWidth = max(1, aspectWidth)
        val safeHeight = max(1, aspectHeight)
        val ratio = safeWidth.toDouble() / safeHeight
        // Android only accepts aspect ratios between 1:2.39 and 2.39:1, so clamp to 2.3
        val aspectRatio = when {
            ratio > 2.3 -> Rational(23, 10)
            ratio < 1.0 / 2.3 -> Rational(10, 23)
            else -> Rational(safeWidth, safeHeight)
        }
        builder.setAspectRatio(aspectRatio)
        // Below API 31 this setter is skipped, so entering on leave relies on the
        // OnUserLeavesActivity hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(autoEnterEnabled)
        }
        return builder.build()
    }
}
