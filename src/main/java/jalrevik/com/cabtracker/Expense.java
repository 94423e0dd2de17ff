/*
 * Holds one expense record for a vehicle: odometer readings, source and destination, diesel litres
 * and cost, cash, online and other amounts, a cost per km, a date string, notes and a vehicle id.
 * The long constructor sets the values. Afterwards only the id, date, source and destination can
 * change through setters, so every number keeps its constructed value.
 */
package jalrevik.com.cabtracker;

public final class Expense {
    private double cashPayment;
    private double costPerKm;
    private String destination;
    private double dieselExpense;
    private double dieselLitres;
    private String date;
    private double endingReading;
    private String id;
    private String notes;
    private double onlinePayment;
    private double otherExpense;
    private String source;
    private double startingReading;
    private String vehicleId;

    /**
     * Leaves every string field null and every number at 0.0. Nothing in this class sets the
     * numbers later, so such an object reports zero for all readings and amounts.
     */
    public Expense() {
    }

    // extraNotes is accepted but not stored
    public Expense(String id, double startingReading, double endingReading, String source, String destination, double dieselLitres, double dieselExpense, double cashPayment, double onlinePayment, double otherExpense, String date, String vehicleId, String notes, String extraNotes, double costPerKm) {
        this.id = id;
        this.date = date;
        this.startingReading = startingReading;
        this.endingReading = endingReading;
        this.source = source;
        this.destination = destination;
        this.dieselLitres = dieselLitres;
        this.dieselExpense = dieselExpense;
        this.cashPayment = cashPayment;
        this.onlinePayment = onlinePayment;
        this.otherExpense = otherExpense;
        this.vehicleId = vehicleId;
        this.notes = notes;
        this.costPerKm = costPerKm;
    }

    public final double getCashPayment() {
        return this.cashPayment;
    }

    public final double getCostPerKm() {
        return this.costPerKm;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final double getDieselExpense() {
        return this.dieselExpense;
    }

    public final double getDieselLitres() {
        return this.dieselLitres;
    }

    /**
     * Returned exactly as stored. ExpenseListAdapter parses it as yyyy-MM-dd and shows it raw if
     * that fails.
     */
    public final String getDate() {
        return this.date;
    }

    public final double getEndingReading() {
        return this.endingReading;
    }

    public final String getId() {
        return this.id;
    }

    public final String getNotes() {
        return this.notes;
    }

    public final double getOnlinePayment() {
        return this.onlinePayment;
    }

    public final double getOtherExpense() {
        return this.otherExpense;
    }

    public final String getSource() {
        return this.source;
    }

    public final double getStartingReading() {
        return this.startingReading;
    }

    public final String getVehicleId() {
        return this.vehicleId;
    }

    public final void setDestination(String str) {
        this.destination = str;
    }

    public final void setDate(String str) {
        this.date = str;
    }

    public final void setId(String str) {
        this.id = str;
    }

    public final void setSource(String str) {
        this.source = str;
    }
}
