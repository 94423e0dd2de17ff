/*
 * Shows a list of Vehicle objects in a RecyclerView, one row per vehicle, built from the
 * vehicle_list_row_report layout. Each row shows the vehicle's id, number and type as text, plus
 * an icon chosen from the type code. Tapping a row starts the VehicleReport activity and passes
 * the row's three texts as extras. The Context used to start that activity is taken in
 * onAttachedToRecyclerView, so row clicks work only after the adapter has been attached.
 */
package jalrevik.com.cabtracker.reports;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.vehicle.Vehicle;

public final class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    /**
     * The caller's list object is stored as it is, and getItemCount and onBindViewHolder read from
     * it directly.
     */
    private final List<Vehicle> vehicles;
    /**
     * Null until onAttachedToRecyclerView sets it, and openVehicleReport needs it set.
     */
    private Context context;

    public VehicleListAdapter(List<Vehicle> vehiclesList) {
        // Kotlin-style null check, so a null list fails here when the adapter is built rather than
        // later.
        Intrinsics.checkNotNullParameter(vehiclesList, "vehiclesList");
        this.vehicles = vehiclesList;
    }

    /**
     * Looks up the row's four views once per inflated row, so binding a recycled row does not
     * repeat findViewById.
     */
    public final class VehicleViewHolder extends RecyclerView.ViewHolder {
        private TextView idView;
        private TextView vehicleNumberView;
        private TextView vehicleTypeView;
        private ImageView imageView;

        /**
         * The extras are CharSequence values read from the row's TextViews, so they carry exactly
         * what onBindViewHolder last wrote there.
         */
        private static final void openVehicleReport(VehicleListAdapter adapter, VehicleViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intent intent = new Intent(adapter.context, VehicleReport.class);
            intent.putExtra("id", holder.getIdView().getText());
            intent.putExtra("vehicleNumber", holder.getVehicleNumberView().getText());
            intent.putExtra("vehicleType", holder.getVehicleTypeView().getText());
            Context context = adapter.context;
            // Throws if the adapter was never attached, because context is only assigned in
            // onAttachedToRecyclerView.
            Intrinsics.checkNotNull(context);
            context.startActivity(intent);
        }

        public VehicleViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Each lookup goes through a null check, so a row layout without one of these ids
            // fails when the holder is built.
            View findViewById = view.findViewById(R.id.id);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.id)");
            idView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.vehicleNumber);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.vehicleNumber)");
            vehicleNumberView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.vehicleType);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.vehicleType)");
            vehicleTypeView = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.image_id);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.image_id)");
            imageView = (ImageView) findViewById4;
            // The lambda passes the enclosing adapter so that the click handler can reach its
            // context field.
            view.setOnClickListener(it -> openVehicleReport(VehicleListAdapter.this, this, it));
        }

        public final TextView getIdView() {
            return this.idView;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getVehicleNumberView() {
            return this.vehicleNumberView;
        }

        public final TextView getVehicleTypeView() {
            return this.vehicleTypeView;
        }
    }

    @Override 
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // RecyclerView supplies a position from 0 to getItemCount() - 1.
        Vehicle vehicle = this.vehicles.get(position);
        holder.getIdView().setText(vehicle.getId());
        holder.getVehicleNumberView().setText(vehicle.getVehicleNumber());
        holder.getVehicleTypeView().setText(vehicle.getVehicleType());
        // Type codes "2", "3" and "4" select the motorcycle, auto and car icons. For any other
        // code the ImageView keeps whatever image it had before, from the layout or from an
        // earlier bind of this holder.
        if (Intrinsics.areEqual(vehicle.getVehicleType(), "2")) {
            holder.getImageView().setImageResource(R.drawable.ic_motorcycle);
        } else if (Intrinsics.areEqual(vehicle.getVehicleType(), "3")) {
            holder.getImageView().setImageResource(R.drawable.ic_auto);
        } else if (Intrinsics.areEqual(vehicle.getVehicleType(), "4")) {
            holder.getImageView().setImageResource(R.drawable.ic_car);
        }
    }

    @Override 
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only to
        // supply layout params.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_list_row_report, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "itemView");
        return new VehicleViewHolder(inflate);
    }

    @Override 
    public int getItemCount() {
        return this.vehicles.size();
    }

    @Override 
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        this.context = recyclerView.getContext();
    }
}
