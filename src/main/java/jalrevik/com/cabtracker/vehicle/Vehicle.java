package jalrevik.com.cabtracker.vehicle;

/**
 * One row of the vehicle table as text: the id, the number and the type (the number of wheels).
 */
public final class Vehicle {
    private final String id;
    private final String vehicleNumber;
    /**
     * Held as text, so comparing it with a numeric type needs a parse first.
     */
    private final String vehicleType;

    public Vehicle(String id, String vehicleNumber, String vehicleType) {
        this.id = id;
        this.vehicleNumber = vehicleNumber;
        this.vehicleType = vehicleType;
    }

    public final String getId() {
        return this.id;
    }

    public final String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public final String getVehicleType() {
        return this.vehicleType;
    }
}
