/*
 * Lists every stored vehicle in a scrolling list, read once when the screen is created. It reuses
 * a layout that carries an add button and hides that button, shows a banner ad, then reads all
 * vehicle rows through a cursor into the vehicles list and closes the database before binding the
 * list to an adapter. A text view is shown in place of the list when no vehicles exist.
 */
package jalrevik.com.cabtracker.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import jalrevik.com.cabtracker.BaseActivity;
import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.vehicle.Vehicle;

public final class ViewVehicleReports extends BaseActivity {

    private CabDatabase database;
    private final List<Vehicle> vehicles = new ArrayList<>();
    private VehicleListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSetup().applyTheme(this);

        setContentView(R.layout.vehicle_report_layout);
        // Hide the floating action button
        final FloatingActionButton addBtn = findViewById(ViewIds.floatingButton);
        assert addBtn != null;
        // Hidden because this screen only shows vehicles; the shared layout would otherwise offer
        // an add action here.
        addBtn.setVisibility(View.GONE);

        final AdView mAdView = new AppSetup().createAdView(ViewVehicleReports.this);
        final FrameLayout adContainerView = findViewById(ViewIds.adContainer);
        adContainerView.addView(mAdView);

        /**
         * Populate the vehicle list
         */
        database = new CabDatabase(this);
        // The connection is opened and closed within onCreate, since the rows are read into
        // Vehicle objects up front and nothing later in this activity queries again.
        database.open();
        Cursor c = database.getVehicles();
        vehicles.clear();

        assert c != null;
        // With no vehicles, moveToFirst finds no row and isAfterLast is already true, so the loop
        // does not run and the empty text is shown.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Vehicle vehicle = new Vehicle(c.getString(c.getColumnIndex("_id")),
                    c.getString(c.getColumnIndex("vehicle_number")),
                    c.getString(c.getColumnIndex("vehicle_type")));
            vehicles.add(vehicle);
            c.moveToNext();
        }
        c.close();
        // Closed right after the cursor, which is why this activity needs no onDestroy to release
        // it.
        database.close();

        adapter = new VehicleListAdapter(vehicles);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView vehicleRecyclerView = findViewById(ViewIds.recyclerView);
        assert vehicleRecyclerView != null;
        vehicleRecyclerView.setLayoutManager(mLayoutManager);
        assert vehicleRecyclerView != null;
        vehicleRecyclerView.setItemAnimator(new DefaultItemAnimator());
        assert vehicleRecyclerView != null;
        vehicleRecyclerView.setAdapter(adapter);

        assert adapter != null;
        // Decided once, since the list is loaded only in onCreate and never reloaded here.
        if (adapter.getItemCount() == 0) {
            findViewById(ViewIds.emptyVehiclesText).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.emptyVehiclesText).setVisibility(View.GONE);
        }
        assert adapter != null;
        adapter.notifyDataSetChanged();
    }
}
