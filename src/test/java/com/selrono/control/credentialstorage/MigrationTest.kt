/*
 * Writes a home in the earlier JSON file under the base directory, then runs MigrationHelper and
 * the MigrationService start that the app queued, and checks the current store and the old file.
 * Completion arrives through the callback passed to MigrationHelper, which the test polls with
 * Screens.waitFor while the main looper runs.
 */
package com.selrono.control.credentialstorage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.selrono.Savant
import com.selrono.control.migration.MigrationHelper
import com.selrono.control.migration.MigrationService
import com.selrono.controlapp.Screens
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start finds stored data in the old form and MigrationService moves it to the current store. */
@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    @Test
    fun appStartMigratesTheStoredHomeToTheCurrentStore() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Creating the application already requested the service; this is that start intent, and
        // it is reused when the service is built.
        val started = shadowOf(app).nextStartedService
        assertEquals(MigrationService::class.java.name, started.component!!.className)

        // the home as the earlier version kept it
        val oldHome = File(Savant.paths.baseDir, "connection-info.json")
        oldHome.writeText("""{"uid": "host-1", "name": "Beach House"}""")
        var completed = false
        val helper = MigrationHelper({ completed = true }, app)
        helper.onStart(app)
        // The old file is present, so onStart reports a migration in progress before the service
        // has run.
        assertTrue(helper.isMigrating)

        Robolectric.buildService(MigrationService::class.java, started).create().startCommand(0, 1)
        // Runs the main looper until the callback sets completed, for up to the default ten
        // seconds.
        assertTrue("migration completes", Screens.waitFor { completed })
        // The home's name now reads from the current store, no further migration is required, and
        // the old file is gone.
        assertEquals("Beach House", SavantCredentialStoreV2(app).savantHome.name)
        assertFalse(MigrationHelper.isMigrationRequired(app))
        assertFalse(oldHome.exists())
        helper.onStop()
    }
}
