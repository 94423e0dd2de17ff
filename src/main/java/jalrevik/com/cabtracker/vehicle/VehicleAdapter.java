/*
 * Adapter for the vehicle RecyclerView: each row shows a vehicle's id, number and type as text,
 * plus an icon chosen from the type. Tapping a row starts ModifyVehicleActivity and passes the
 * row's displayed id, number and type as extras. The context for starting it is captured when the
 * adapter is attached to a RecyclerView, and the vehicle list is the caller's own list.
 */
package jalrevik.com.cabtracker.vehicle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import jalrevik.com.cabtracker.R;

public final class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {
    /**
     * Only set in onAttachedToRecyclerView; row clicks rely on it to start the edit screen.
     */
    private Context context;
    private final List<Vehicle> vehicles;

    public final class VehicleViewHolder extends RecyclerView.ViewHolder {
        private TextView idText;
        private ImageView imageView;
        private TextView vehicleNumberText;
        private TextView vehicleTypeText;

        // Opens the edit screen for the tapped vehicle.
        private final void onItemClicked(VehicleViewHolder vehicleViewHolder, View view) {
            Intent i = new Intent(context, ModifyVehicleActivity.class);
            // The extras are the TextViews' CharSequences, so the edit screen gets the values as
            // displayed, e.g. type "4" for a car.
            i.putExtra("id", vehicleViewHolder.getIdText().getText());
            i.putExtra("vehicleNumber", vehicleViewHolder.getVehicleNumberText().getText());
            i.putExtra("vehicleType", vehicleViewHolder.getVehicleTypeText().getText());
            context.startActivity(i);
        }

        public VehicleViewHolder(View view) {
            super(view);
            // These ids come from the vehicle_list_row layout inflated in onCreateViewHolder.
            View findViewById = view.findViewById(R.id.id);
            idText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.vehicleNumber);
            vehicleNumberText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.vehicleType);
            vehicleTypeText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.image_id);
            imageView = (ImageView) findViewById;
            // The listener reads the TextViews at click time, so after the holder is rebound it
            // passes the current row's values.
            view.setOnClickListener(clicked -> onItemClicked(this, clicked));
        }

        public final TextView getIdText() {
            return this.idText;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getVehicleNumberText() {
            return this.vehicleNumberText;
        }

        public final TextView getVehicleTypeText() {
            return this.vehicleTypeText;
        }
    }

    public VehicleAdapter(List<Vehicle> list) {
        // The caller's list is kept as given, so the caller's changes to it show after a notify
        // call.
        this.vehicles = list;
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_list_row, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder vehicleViewHolder, int i) {
        Vehicle vehicle = this.vehicles.get(i);
        vehicleViewHolder.getIdText().setText(vehicle.getId());
        vehicleViewHolder.getVehicleNumberText().setText(vehicle.getVehicleNumber());
        // The type is shown as the stored wheel-count string, such as "2", and the same string
        // picks the icon below.
        vehicleViewHolder.getVehicleTypeText().setText(vehicle.getVehicleType());
        // The vehicle type is its number of wheels.
        if (Objects.equals(vehicle.getVehicleType(), "2")) {
            vehicleViewHolder.getImageView().setImageResource(R.drawable.ic_motorcycle);
        } else if (Objects.equals(vehicle.getVehicleType(), "3")) {
            vehicleViewHolder.getImageView().setImageResource(R.drawable.ic_auto);
        } else if (Objects.equals(vehicle.getVehicleType(), "4")) {
            vehicleViewHolder.getImageView().setImageResource(R.drawable.ic_car);
        }
    }

    @Override
    public int getItemCount() {
        return this.vehicles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView's context is what the view holders use to start ModifyVehicleActivity.
        this.context = recyclerView.getContext();
    }
}
