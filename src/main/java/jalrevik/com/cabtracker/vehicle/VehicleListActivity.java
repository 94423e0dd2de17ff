/*
 * Lists the stored vehicles: rows are read from CabDatabase into a shared list, wrapped in a
 * VehicleAdapter and shown in a RecyclerView, with an empty-list message when there are none. A
 * floating button opens AddVehicleActivity with a scene transition. onResume reloads and
 * reattaches the adapter, so the list reflects changes made on the add or edit screens.
 */
package jalrevik.com.cabtracker.vehicle;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class VehicleListActivity extends AppCompatActivity {
    private VehicleAdapter adapter;
    private CabDatabase dbHelper;
    /**
     * One list shared by every adapter built here; each load clears and refills it in place.
     */
    private final List<Vehicle> vehicles = new ArrayList();

    /**
     * Each call opens a new CabDatabase and builds a new adapter; the cursor is read to its end
     * and closed with the database.
     */
    public final void loadVehicles() {
        this.dbHelper = new CabDatabase(this);
        this.dbHelper.open();
        Cursor cursor = this.dbHelper.getVehicles();
        this.vehicles.clear();
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop does
        // not run and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns are looked up by name; vehicle_type holds the wheel count, read as a string
            // such as "3".
            Vehicle vehicle = new Vehicle(cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("vehicle_number")), cursor.getString(cursor.getColumnIndex("vehicle_type")));
            this.vehicles.add(vehicle);
            cursor.moveToNext();
        }
        cursor.close();
        this.dbHelper.close();
        this.adapter = new VehicleAdapter(this.vehicles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSetup().applyTheme(this);
        setContentView(R.layout.vehicle_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.vehicle_list);
        AdView mAdView = new AppSetup().createAdView(this);
        ((FrameLayout) findViewById(ViewIds.adContainer)).addView(mAdView);
        FloatingActionButton fab = (FloatingActionButton) findViewById(ViewIds.addVehicleFab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentActivity(view);
            }
        });
        // onResume runs right after onCreate, so the list is loaded once more before the screen
        // first shows.
        loadVehicles();
        // A vertical linear layout; DefaultItemAnimator animates item changes.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.vehicleRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.adapter);
        VehicleAdapter vehicleAdapter = this.adapter;
        // Show the empty-list message only when there are no vehicles.
        if (vehicleAdapter.getItemCount() == 0) {
            ((TextView) findViewById(ViewIds.emptyView)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(ViewIds.emptyView)).setVisibility(View.GONE);
        }
        RecyclerView.Adapter listAdapter = this.adapter;
        // Tells the RecyclerView to redraw every row from the adapter's current data.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after returning from AddVehicleActivity or ModifyVehicleActivity and attaches
        // the new adapter, so added, changed and deleted vehicles show.
        loadVehicles();
        RecyclerView.Adapter listAdapter = this.adapter;
        ((RecyclerView) findViewById(ViewIds.vehicleRecyclerView)).setAdapter(listAdapter);
        ((TextView) findViewById(ViewIds.emptyView)).setVisibility(listAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        listAdapter.notifyDataSetChanged();
    }


    public final void presentActivity(View view) {
        // "transition" is the shared element name the animation uses for the clicked view.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "transition");
        // Center of the clicked view; currently unused.
        float cX = view.getX() + ((float) (view.getWidth() / 2));
        float cY = view.getY() + ((float) (view.getHeight() / 2));
        // ContextCompat.startActivity passes the transition options bundle along with the intent.
        ContextCompat.startActivity(this, new Intent(this, AddVehicleActivity.class), options.toBundle());
    }
}
