package jalrevik.com.cabtracker.vehicle;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.AdView;

import java.util.Objects;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;

/**
 * Form for adding one vehicle: number and wheel type, saved to CabDatabase.
 */
public final class AddVehicleActivity extends AppCompatActivity {

    private CabDatabase dbHelper;
    private WelcomePrefs prefManager;

    private String vehicleNumber;
    private int vehicleType;

    /**
     * Static accessors let the anonymous click listener reach the private fields.
     */
    public static final CabDatabase getDbHelper(AddVehicleActivity $this) {
        return $this.dbHelper;
    }

    public static final WelcomePrefs getPrefManager(AddVehicleActivity $this) {
        return $this.prefManager;
    }

    public static final int getVehicleType(AddVehicleActivity $this) {
        return $this.vehicleType;
    }

    public static final void setVehicleType(AddVehicleActivity $this, int i) {
        $this.vehicleType = i;
    }

    public final void populateVehicleTypeSpinner() {
        // The wheel-type matching in the save button depends on this array's display strings.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.vehicleArray));
        Spinner spinner = (Spinner) findViewById(ViewIds.vehicleTypeSpinner);
        spinner.setAdapter(arrayAdapter);
    }

    public final void setupSaveButton() {
        Button button = (AppCompatButton) findViewById(ViewIds.saveButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = (Spinner) AddVehicleActivity.this.findViewById(ViewIds.vehicleTypeSpinner);
                String selectedItem = spinner.getSelectedItem().toString();
                // The vehicle type is stored as its number of wheels.
                if (Objects.equals(selectedItem, "Two wheeler")) {
                    AddVehicleActivity.this.vehicleType = 2;
                } else if (Objects.equals(selectedItem, "Three wheeler")) {
                    AddVehicleActivity.this.vehicleType = 3;
                } else if (Objects.equals(selectedItem, "Four wheeler")) {
                    AddVehicleActivity.this.vehicleType = 4;
                }
                AppCompatActivity activity = AddVehicleActivity.this;
                int i2 = ViewIds.vehicleNumberInput;
                CharSequence text = ((EditText) activity.findViewById(i2)).getText().toString();
                if (text != null) {
                    EditText vehicleNumberField = AddVehicleActivity.this.findViewById(i2);
                    CharSequence text2 = vehicleNumberField.getText().toString();
                    // Nothing is saved while the number field is empty; the button click then does
                    // nothing.
                    if (!Objects.equals(text2, "")) {
                        AddVehicleActivity addVehicleActivity = AddVehicleActivity.this;
                        EditText vehicle_Number = (EditText) addVehicleActivity.findViewById(i2);
                        addVehicleActivity.setVehicleNumber(vehicle_Number.getText().toString());
                        CabDatabase database = AddVehicleActivity.getDbHelper(AddVehicleActivity.this);
                        // The database is opened again here even though onCreate already opened
                        // it, and it is closed right after the insert.
                        database.open();
                        CabDatabase database2 = AddVehicleActivity.getDbHelper(AddVehicleActivity.this);
                        database2.insertVehicle(AddVehicleActivity.this.getVehicleNumber(), AddVehicleActivity.getVehicleType(AddVehicleActivity.this));
                        WelcomePrefs welcomePrefs = AddVehicleActivity.getPrefManager(AddVehicleActivity.this);
                        // Marks in WelcomePrefs that at least one vehicle now exists.
                        welcomePrefs.setVehicleCreated(true);
                        CabDatabase database3 = AddVehicleActivity.getDbHelper(AddVehicleActivity.this);
                        database3.close();
                        AddVehicleActivity.this.finish();
                    }
                }
            }
        });
    }

    public final String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public final void setVehicleNumber(String number) {
        this.vehicleNumber = number;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSetup().applyTheme(this);
        setContentView(R.layout.activity_add_vehicle);
        dbHelper = new CabDatabase(this);
        prefManager = new WelcomePrefs(this);
        CabDatabase cabDatabase = dbHelper;

        // The database is opened here; the save path reopens and closes it, and leaving the screen
        // closes it.
        cabDatabase.open();
        populateVehicleTypeSpinner();
        setupSaveButton();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.add_vehicle);
        AdView mAdView = new AppSetup().createAdView(this);
        ((FrameLayout) findViewById(ViewIds.adContainer)).addView(mAdView);
    }

    @Override
    public void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }
}
