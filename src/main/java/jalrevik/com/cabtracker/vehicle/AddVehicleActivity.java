/*
 * Screen for adding a vehicle: a spinner of vehicle types from a string array, a text field for
 * the vehicle number, and a save button. Saving maps the chosen type label to a wheel count,
 * inserts the vehicle through CabDatabase, sets the vehicle-created flag in WelcomePrefs and
 * closes the screen. An ad view from AppSetup is added to the ad container.
 */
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

import com.google.android.gms.ads.AdView;

import java.util.Objects;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;

public final class AddVehicleActivity extends AppCompatActivity {

    private CabDatabase dbHelper;
    private WelcomePrefs prefManager;

    private String vehicleNumber;
    private int vehicleType;

    public final void populateVehicleTypeSpinner() {
        // Items come from R.array.vehicleArray; the save handler compares the selected label
        // against "Two wheeler", "Three wheeler" and "Four wheeler", so these labels and the array
        // have to match.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.vehicleArray));
        Spinner spinner = findViewById(ViewIds.vehicleTypeSpinner);
        spinner.setAdapter(arrayAdapter);
    }

    public final void setupSaveButton() {
        Button button = findViewById(ViewIds.saveButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = findViewById(ViewIds.vehicleTypeSpinner);
                // If the label matches none of the three, vehicleType keeps its previous value,
                // which is 0 on the first save.
                String selectedItem = spinner.getSelectedItem().toString();
                // The vehicle type is stored as its number of wheels.
                if (Objects.equals(selectedItem, "Two wheeler")) {
                    AddVehicleActivity.this.vehicleType = 2;
                } else if (Objects.equals(selectedItem, "Three wheeler")) {
                    AddVehicleActivity.this.vehicleType = 3;
                } else if (Objects.equals(selectedItem, "Four wheeler")) {
                    AddVehicleActivity.this.vehicleType = 4;
                }
                CharSequence text = ((EditText) findViewById(ViewIds.vehicleNumberInput)).getText().toString();
                if (text != null) {
                    EditText vehicleNumberField = findViewById(ViewIds.vehicleNumberInput);
                    // An empty number saves nothing and leaves the screen open.
                    if (!Objects.equals(vehicleNumberField.getText().toString(), "")) {
                        setVehicleNumber(vehicleNumberField.getText().toString());
                        dbHelper.open();
                        dbHelper.insertVehicle(getVehicleNumber(), vehicleType);
                        // The vehicle-created flag is set right after the insert, before the
                        // database is closed and the screen finishes.
                        prefManager.setVehicleCreated(true);
                        dbHelper.close();
                        finish();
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
        // WelcomePrefs holds the vehicle-created flag written on save.
        prefManager = new WelcomePrefs(this);

        // The database is opened here; the save path reopens and closes it, and leaving the screen
        // closes it.
        dbHelper.open();
        populateVehicleTypeSpinner();
        setupSaveButton();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.add_vehicle);
        // AppSetup builds the ad view, which is then placed in the adContainer frame.
        AdView mAdView = new AppSetup().createAdView(this);
        ((FrameLayout) findViewById(ViewIds.adContainer)).addView(mAdView);
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate before the superclass tears the activity down.
        dbHelper.close();
        super.onDestroy();
    }
}
