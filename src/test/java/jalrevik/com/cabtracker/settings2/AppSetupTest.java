/*
 * Verifies that isVersionChanged reports true once for each new version. The first call stores 11
 * and returns true, and a repeat call returns false. An older stored code of 10 makes it true
 * again and stores 11 back.
 */
package jalrevik.com.cabtracker.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {

    @Test
    public void versionChangeIsToldOncePerNewVersion() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        AppSetup setup = new AppSetup();

        assertTrue(setup.isVersionChanged(context));
        assertEquals(11, preferences.getInt("last_version_code", -1));
        assertFalse(setup.isVersionChanged(context));

        // commit is synchronous, so the next call reads 10.
        preferences.edit().putInt("last_version_code", 10).commit();
        assertTrue(setup.isVersionChanged(context));
        assertEquals(11, preferences.getInt("last_version_code", -1));
    }
}
