/*
 * Follows OnBoardingActivity through a first launch, a fresh start and a restored backup, reading
 * which cards are visible and which activity each click starts. The flow turns on resume: pausing
 * and resuming the same controller makes the activity check its state again, and it finishes into
 * ExpenseList once a vehicle exists or onboarding has been turned off.
 */
package jalrevik.com.cabtracker.onboarding;

import static jalrevik.com.cabtracker.ExpenseListTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalrevik.com.cabtracker.ExpenseList;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.googlebackup.BackupActivity;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;
import jalrevik.com.cabtracker.vehicle.AddVehicleActivity;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    /**
     * The new-user card and the add-vehicle card are checked against one shared visibility, the
     * returning-user card against its own.
     */
    private static void assertCards(Activity activity, int returning, int newUser) {
        assertEquals(returning, activity.findViewById(ViewIds.returningUserCard).getVisibility());
        assertEquals(newUser, activity.findViewById(ViewIds.newUserCard).getVisibility());
        assertEquals(newUser, activity.findViewById(ViewIds.addVehicleCard).getVisibility());
    }

    @Test
    public void firstLaunchOffersRestoreThenNewUserCardsAndOpensListOnceAVehicleIsAdded() {
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        OnBoardingActivity activity = controller.get();
        // A first launch shows only the returning-user card.
        assertCards(activity, View.VISIBLE, View.GONE);
        activity.findViewById(ViewIds.backupSettingsButton).performClick();
        // From this card the backup screen opens without calling_for_backup, which BackupActivity
        // takes as the restore path.
        assertFalse(next(activity, BackupActivity.class).hasExtra("calling_for_backup"));

        // the first-launch flag is spent: the next resume shows the new-user cards
        controller.pause().resume();
        assertCards(activity, View.GONE, View.VISIBLE);
        activity.findViewById(ViewIds.backupButton).performClick();
        // From the new-user cards it opens with the extra set true, the settings backup path.
        assertTrue(next(activity, BackupActivity.class).getBooleanExtra("calling_for_backup", false));
        activity.findViewById(ViewIds.addVehicleCard).performClick();
        // The started intent is replayed into AddVehicleActivity and a vehicle saved, as a user
        // would.
        Activity form = Robolectric.buildActivity(AddVehicleActivity.class, next(activity, AddVehicleActivity.class)).setup().get();
        ((TextView) form.findViewById(ViewIds.vehicleNumberInput)).setText("KA-01-1234");
        form.findViewById(ViewIds.saveButton).performClick();

        // With a vehicle stored, the next resume moves on to ExpenseList and finishes onboarding.
        controller.pause().resume();
        next(activity, ExpenseList.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startFreshShowsTheNewUserCards() {
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        activity.findViewById(ViewIds.startFreshButton).performClick();
        assertCards(activity, View.GONE, View.VISIBLE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoredBackupEndsOnboardingWithoutAVehicle() {
        // A finished restore turns onboarding off; with that flag alone and no vehicle, the
        // activity goes straight to ExpenseList.
        new WelcomePrefs(RuntimeEnvironment.getApplication()).setOnBoarding(false);
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        next(activity, ExpenseList.class);
        assertTrue(activity.isFinishing());
    }
}
