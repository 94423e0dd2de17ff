package jalrevik.com.cabtracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalrevik.com.cabtracker.vehicle.AddVehicleActivity;

/**
 * The start run, not a test: opens the app as its launcher does (Robolectric is its device) and
 * prints what the screen shows. With -Dvehicle=NUMBER a vehicle is added first, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String vehicle = System.getProperty("vehicle");
        // Without -Dvehicle, the app starts with no vehicle.
        if (vehicle != null) {
            Activity form = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
            ((TextView) form.findViewById(ViewIds.vehicleNumberInput)).setText(vehicle);
            form.findViewById(ViewIds.saveButton).performClick();
        }
        // The launcher's intent for this package names its start screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(intent);
        // A screen that hands over to another and finishes is followed to the one that stays.
        Intent next;
        // Stops at the first screen that stays, or that finishes without starting another.
        while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = open(next);
        }
        System.out.println("=== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The screen to build is read from the intent's component class name.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only texts that are not empty are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
