/*
 * Checks that Robolectric builds the application class the manifest names, that its static
 * instance is that same object, and that no user is signed in yet.
 */
package com.mellavel.toothbrush_O1

import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        // Both sides must be the same object, not merely an equal one.
        assertSame(app, GApplication.instance())
        assertFalse(GApplication.instance().isUserLogin())
    }
}
