package jalrevik.com.cabtracker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the report, search, preview and onboarding screens.
 */
public class BaseActivity extends AppCompatActivity {
}
