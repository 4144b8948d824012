/*
 * Robolectric tests drive PictureInPictureModule through its definition, calling registered
 * functions by name and firing lifecycle callbacks by hand. They check that estPossible follows
 * the picture-in-picture feature and that leaving the activity enters miniature only while regler
 * has auto-enter on.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Rational
import expo.modules.kotlin.modules.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PictureInPictureModuleTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity, module and
     * definition.
     */
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val module = PictureInPictureModule().apply { appContext = AppContext(activity, activity) }
    val definition = module.definition()

    @Test
    fun estPossibleFollowsTheFeature() {
        assertEquals(false, definition.call("estPossible"))
        // Robolectric's package manager lacks the feature until it is set here, so the same call
        // goes from false to true.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        assertEquals(true, definition.call("estPossible"))
    }

    @Test
    fun leavingEntersOnlyOnceReglerTurnsAutoEnterOn() {
        definition.onUserLeavesActivity()
        assertEquals(false, definition.call("estEnMiniature"))
        definition.call("regler", true, 0, 3)
        // With arguments 0 and 3, the test expects buildPipParams to give 10/23, not 0/3.
        assertEquals(Rational(10, 23), module.buildPipParams()!!.aspectRatio)
        definition.onUserLeavesActivity()
        assertEquals(true, definition.call("estEnMiniature"))
    }

    @Test
    fun onDestroyTurnsAutoEnterOff() {
        definition.call("regler", true, 16, 9)
        definition.onDestroy()
        definition.onUserLeavesActivity()
        assertEquals(false, definition.call("estEnMiniature"))
    }
}

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val module = PictureInPictureModule().apply { appContext = AppContext(activity, activity) }
        val definition = module.definition()
        definition.call("regler", true, 16, 9)
        definition.onUserLeavesActivity()
        // Prints one line per query, in the form name.function() = result.
        for (function in listOf("estPossible", "estEnMiniature")) {
            println("${definition.name}.$function() = ${definition.call(function)}")
        }
    }
}
