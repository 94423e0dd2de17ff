/*
 * Fills RecyclerView rows from a list of Expense records and turns row gestures into edits.
 * onCreateViewHolder inflates expense_list_row, and the holder looks up its views once.
 * onBindViewHolder then writes one record into those views: it rounds numbers to two decimals,
 * reformats the date, and asks CabDatabase for distance, vehicle number and vehicle type. The
 * Context captured in onAttachedToRecyclerView is used both for database access and for the edit
 * Intent. A tap on the detail area toggles extra rows, and a long press sends the row's displayed
 * text to ModifyExpenseActivity.
 */
package jalrevik.com.cabtracker;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalrevik.com.cabtracker.settings2.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public final class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.ExpenseViewHolder> {
    /**
     * Each bind creates a new CabDatabase, opens it and closes it after use. This happens twice
     * per bind: first around the distance query, then around the vehicle lookups.
     */
    private CabDatabase database;
    /**
     * Null until onAttachedToRecyclerView runs. It comes from the RecyclerView, not from the
     * parent passed to onCreateViewHolder.
     */
    private Context context;
    /**
     * Kept by reference, not copied, so later changes to the caller's list reach getItemCount and
     * binding once the adapter is notified of them.
     */
    private final List<Expense> expenses;

    /**
     * Caches the views of one inflated row so that binding and the click handlers reach them
     * without further lookups.
     */
    public final class ExpenseViewHolder extends RecyclerView.ViewHolder {
        private TextView cashPayment;
        private TextView costPerKm;
        private TextView destination;
        private TextView dieselExpense;
        private TextView dieselLitres;
        private TextView displayDate;
        /**
         * Shows the date in the pattern from DateFormatter. displayDate keeps the stored text,
         * which is what gets sent to the edit screen.
         */
        private TextView formattedDate;
        private TextView endingReading;
        private TextView id;
        private TextView kms;
        private LinearLayout firstColumn;
        private ImageView vehicleImage;
        private TextView costPerKmLabel;
        private TextView notesLabel;
        private TextView tripCostLabel;
        private TextView notes;
        private TextView onlinePayment;
        private TextView otherExpense;
        private TextView source;
        private TextView startingReading;
        private TextView toLabel;
        private TextView tripCost;
        private TextView vehicleID;
        private TextView vehicleNumber;
        private ImageView editImage;

        /**
         * Each lookup is cast to the view type the layout must supply. A wrong view type throws
         * ClassCastException here.
         */
        public ExpenseViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.id);
            id = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.displayDate);
            displayDate = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.displayDate1);
            formattedDate = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.kms);
            kms = (TextView) findViewById4;
            View findViewById5 = view.findViewById(R.id.startingReading);
            startingReading = (TextView) findViewById5;
            View findViewById6 = view.findViewById(R.id.endingReading);
            endingReading = (TextView) findViewById6;
            View findViewById7 = view.findViewById(R.id.source);
            source = (TextView) findViewById7;
            View findViewById8 = view.findViewById(R.id.destination);
            destination = (TextView) findViewById8;
            View findViewById9 = view.findViewById(R.id.dieselLitres);
            dieselLitres = (TextView) findViewById9;
            View findViewById10 = view.findViewById(R.id.dieselExpense);
            dieselExpense = (TextView) findViewById10;
            View findViewById11 = view.findViewById(R.id.cashPayment);
            cashPayment = (TextView) findViewById11;
            View findViewById12 = view.findViewById(R.id.onlinePayment);
            onlinePayment = (TextView) findViewById12;
            View findViewById13 = view.findViewById(R.id.otherExpense);
            otherExpense = (TextView) findViewById13;
            View findViewById14 = view.findViewById(R.id.vehicleID);
            vehicleID = (TextView) findViewById14;
            View findViewById15 = view.findViewById(R.id.to);
            toLabel = (TextView) findViewById15;
            View findViewById16 = view.findViewById(R.id.image_id);
            vehicleImage = (ImageView) findViewById16;
            View findViewById17 = view.findViewById(R.id.vehicle_number);
            vehicleNumber = (TextView) findViewById17;
            View findViewById18 = view.findViewById(R.id.image_id_edit);
            editImage = (ImageView) findViewById18;
            View findViewById19 = view.findViewById(R.id.notes);
            notes = (TextView) findViewById19;
            View findViewById20 = view.findViewById(R.id.cost_per_km);
            costPerKm = (TextView) findViewById20;
            View findViewById21 = view.findViewById(R.id.tripCost);
            tripCost = (TextView) findViewById21;
            View findViewById22 = view.findViewById(R.id.lbl_cost_per_km);
            costPerKmLabel = (TextView) findViewById22;
            View findViewById23 = view.findViewById(R.id.lbl_tripCost);
            tripCostLabel = (TextView) findViewById23;
            View findViewById24 = view.findViewById(R.id.lbl_notes);
            notesLabel = (TextView) findViewById24;
            View findViewById25 = view.findViewById(R.id.first_column);
            firstColumn = (LinearLayout) findViewById25;
            // This is the same icon toggleDetails sets when it hides the details, so a fresh row
            // shows the collapsed arrow.
            editImage.setImageResource(R.drawable.ic_expand_more);
            // The toggle is attached to the additionalInfo view, not to the whole row.
            view.findViewById(R.id.additionalInfo).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view2) {
                    toggleDetails(ExpenseViewHolder.this, view2);
                }
            });
            // A long press anywhere on the row opens the editor. Returning true marks the press as
            // consumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public final boolean onLongClick(View view) {
                    return openModifyExpense(ExpenseListAdapter.this, ExpenseViewHolder.this, view);
                }
            });
        }

        // Shows or hides the extra detail rows of the item
        private static final void toggleDetails(ExpenseViewHolder expenseViewHolder, View view) {
            // The notes view alone decides the current
            // state, so all six detail views must always be shown or hidden together or the toggle
            // falls out of step.
            if (expenseViewHolder.getNotes().getVisibility() == View.VISIBLE) {
                expenseViewHolder.getNotes().setVisibility(View.GONE);
                expenseViewHolder.getCostPerKmLabel().setVisibility(View.GONE);
                expenseViewHolder.getNotesLabel().setVisibility(View.GONE);
                expenseViewHolder.getTripCostLabel().setVisibility(View.GONE);
                expenseViewHolder.getCostPerKm().setVisibility(View.GONE);
                expenseViewHolder.getTripCost().setVisibility(View.GONE);
                expenseViewHolder.getEditImage().setImageResource(R.drawable.ic_expand_more);
                // Ends the hide branch so the show steps below do not undo it.
                return;
            }
            expenseViewHolder.getNotes().setVisibility(View.VISIBLE);
            expenseViewHolder.getCostPerKmLabel().setVisibility(View.VISIBLE);
            expenseViewHolder.getNotesLabel().setVisibility(View.VISIBLE);
            expenseViewHolder.getTripCostLabel().setVisibility(View.VISIBLE);
            expenseViewHolder.getCostPerKm().setVisibility(View.VISIBLE);
            expenseViewHolder.getTripCost().setVisibility(View.VISIBLE);
            // expand_less marks the expanded state, so the next tap collapses.
            expenseViewHolder.getEditImage().setImageResource(R.drawable.ic_expand_less);
        }

        // Opens the edit screen filled with the values shown in this row
        private static final boolean openModifyExpense(ExpenseListAdapter adapter, ExpenseViewHolder expenseViewHolder, View view) {
            // Uses the adapter's context, which is set on attachment. The extras are CharSequence
            // values read from the row's views, not taken from the Expense itself.
            Intent intent = new Intent(adapter.context, ModifyExpenseActivity.class);
            intent.putExtra("id", expenseViewHolder.getId().getText());
            // The stored date goes out, not the reformatted one, so the editor receives the text
            // exactly as kept in Expense.
            intent.putExtra("displayDate", expenseViewHolder.getDisplayDate().getText());
            // Numbers travel as displayed text already rounded to two decimals by
            // onBindViewHolder. For example, a reading of 1234.567 arrives as 1234.57, using the
            // default locale's decimal sign.
            intent.putExtra("startingReading", expenseViewHolder.getStartingReading().getText());
            intent.putExtra("endingReading", expenseViewHolder.getEndingReading().getText());
            intent.putExtra("source", expenseViewHolder.getSource().getText());
            intent.putExtra("destination", expenseViewHolder.getDestination().getText());
            intent.putExtra("dieselLitres", expenseViewHolder.getDieselLitres().getText());
            intent.putExtra("dieselExpense", expenseViewHolder.getDieselExpense().getText());
            intent.putExtra("cashPayment", expenseViewHolder.getCashPayment().getText());
            intent.putExtra("onlinePayment", expenseViewHolder.getOnlinePayment().getText());
            intent.putExtra("otherExpense", expenseViewHolder.getOtherExpense().getText());
            // This key and cost_per_km use snake_case, unlike the others, and the editor must read
            // these exact keys.
            intent.putExtra("vehicle_id", expenseViewHolder.getVehicleID().getText());
            intent.putExtra("cost_per_km", expenseViewHolder.getCostPerKm().getText());
            intent.putExtra("notes", expenseViewHolder.getNotes().getText());
            Context context = adapter.context;
            context.startActivity(intent);
            return true;
        }

        public final TextView getCashPayment() {
            return this.cashPayment;
        }

        public final TextView getCostPerKm() {
            return this.costPerKm;
        }

        public final TextView getDestination() {
            return this.destination;
        }

        public final TextView getDieselExpense() {
            return this.dieselExpense;
        }

        public final TextView getDieselLitres() {
            return this.dieselLitres;
        }

        public final TextView getDisplayDate() {
            return this.displayDate;
        }

        public final TextView getFormattedDate() {
            return this.formattedDate;
        }

        public final TextView getEndingReading() {
            return this.endingReading;
        }

        public final TextView getId() {
            return this.id;
        }

        public final ImageView getVehicleImage() {
            return this.vehicleImage;
        }

        public final ImageView getEditImage() {
            return this.editImage;
        }

        public final TextView getKms() {
            return this.kms;
        }

        public final LinearLayout getFirstColumn() {
            return this.firstColumn;
        }

        public final TextView getCostPerKmLabel() {
            return this.costPerKmLabel;
        }

        public final TextView getNotesLabel() {
            return this.notesLabel;
        }

        public final TextView getTripCostLabel() {
            return this.tripCostLabel;
        }

        public final TextView getNotes() {
            return this.notes;
        }

        public final TextView getOnlinePayment() {
            return this.onlinePayment;
        }

        public final TextView getOtherExpense() {
            return this.otherExpense;
        }

        public final TextView getSource() {
            return this.source;
        }

        public final TextView getStartingReading() {
            return this.startingReading;
        }

        public final TextView getToLabel() {
            return this.toLabel;
        }

        public final TextView getTripCost() {
            return this.tripCost;
        }

        public final TextView getVehicleID() {
            return this.vehicleID;
        }

        public final TextView getVehicleNumber() {
            return this.vehicleNumber;
        }
    }

    /**
     * No context is taken here; it arrives when the adapter is attached.
     */
    public ExpenseListAdapter(List<Expense> list) {
        super();
        this.expenses = list;
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder expenseViewHolder, int i) {
        // The RecyclerView supplies index i, and it stays below getItemCount.
        Expense expense = this.expenses.get(i);
        expenseViewHolder.getId().setText(expense.getId());
        expenseViewHolder.getDisplayDate().setText(expense.getDate());
        // This parser reads the stored form. The output pattern comes from DateFormatter at bind
        // time, so a pattern change shows up once rows rebind.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(DateFormatter.getDatePattern());
            TextView formattedDate = expenseViewHolder.getFormattedDate();
            // The stored text is parsed to a Date and rendered again in the other pattern. Both
            // steps use the default time zone, so the calendar day is kept.
            formattedDate.setText(simpleDateFormat2.format(simpleDateFormat.parse(expense.getDate())));
        } catch (ParseException e) {
            // On a bad date the formatted view shows the stored text.
            e.printStackTrace();
            expenseViewHolder.getFormattedDate().setText(expense.getDate());
        }
        TextView startingReading = expenseViewHolder.getStartingReading();
        // %.2f rounds half-up to two decimals in the default locale, so 1523.456 shows as 1523.46.
        // Arrays.copyOf only builds the one-element varargs array.
        String format = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getStartingReading())}, 1));
        startingReading.setText(format);
        TextView endingReading = expenseViewHolder.getEndingReading();
        String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getEndingReading())}, 1));
        endingReading.setText(format2);
        this.database = new CabDatabase(this.context);
        this.database.open();
        // The readings are passed as the same two-decimal strings shown in the row, so the
        // distance is computed from rounded values.
        String format3 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getStartingReading())}, 1));
        String format4 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getEndingReading())}, 1));
        // The result feeds both the kms text and the trip cost.
        double distance = this.database.getDistance(format3, format4);
        TextView kms = expenseViewHolder.getKms();
        String format5 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(distance)}, 1));
        // The suffix is added after rounding, so 40 becomes "40.00 kms".
        kms.setText(format5 + " kms");
        TextView tripCost = expenseViewHolder.getTripCost();
        // Trip cost is the unrounded costPerKm times the returned distance, so 12.50 times 40.00
        // gives 500.00. The costPerKm view below shows the rounded rate.
        String format6 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getCostPerKm() * distance)}, 1));
        tripCost.setText(format6);
        this.database.close();
        // "".equals(x) does not throw on null, and the null test after it keeps a null source from
        // counting as present.
        if (!"".equals(expense.getSource()) && expense.getSource() != null) {
            expenseViewHolder.getSource().setVisibility(View.VISIBLE);
        }
        // A present destination shows both the "to" label and the destination. Otherwise only the
        // label is hidden, and the destination view keeps its earlier visibility.
        if (!"".equals(expense.getDestination()) && expense.getDestination() != null) {
            expenseViewHolder.getToLabel().setVisibility(View.VISIBLE);
            expenseViewHolder.getDestination().setVisibility(View.VISIBLE);
        } else {
            expenseViewHolder.getToLabel().setVisibility(View.GONE);
        }
        // Text is set even when it is empty or null; a null value shows an empty field.
        expenseViewHolder.getSource().setText(expense.getSource());
        expenseViewHolder.getDestination().setText(expense.getDestination());
        TextView dieselLitres = expenseViewHolder.getDieselLitres();
        String format7 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getDieselLitres())}, 1));
        dieselLitres.setText(format7);
        TextView dieselExpense = expenseViewHolder.getDieselExpense();
        String format8 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getDieselExpense())}, 1));
        dieselExpense.setText(format8);
        TextView cashPayment = expenseViewHolder.getCashPayment();
        String format9 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getCashPayment())}, 1));
        cashPayment.setText(format9);
        TextView onlinePayment = expenseViewHolder.getOnlinePayment();
        String format10 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getOnlinePayment())}, 1));
        onlinePayment.setText(format10);
        TextView otherExpense = expenseViewHolder.getOtherExpense();
        String format11 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getOtherExpense())}, 1));
        otherExpense.setText(format11);
        // openModifyExpense later reads this view back and sends its text as vehicle_id.
        expenseViewHolder.getVehicleID().setText(expense.getVehicleId());
        // Notes text is set whether or not the detail rows are currently shown.
        expenseViewHolder.getNotes().setText(expense.getNotes());
        TextView costPerKm = expenseViewHolder.getCostPerKm();
        String format12 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getCostPerKm())}, 1));
        costPerKm.setText(format12);
        // A fresh CabDatabase is opened for the two vehicle lookups, both keyed by the record's
        // vehicleId.
        this.database = new CabDatabase(this.context);
        this.database.open();
        TextView vehicleNumber = expenseViewHolder.getVehicleNumber();
        vehicleNumber.setText(this.database.getVehicleNumber(expense.getVehicleId()));
        int vehicleType = this.database.getVehicleType(expense.getVehicleId());
        // Types 2, 3 and 4 pick motorcycle, auto and car icons. Any other type hides the whole
        // first column, which is shown again first for a reused row.
        expenseViewHolder.getFirstColumn().setVisibility(View.VISIBLE);
        // For type 3, the first test passes and the second fails, giving the auto icon. For type 1
        // or 5, all three tests pass and the column is hidden.
        if (vehicleType != 2) {
            if (vehicleType != 3) {
                if (vehicleType != 4) {
                    expenseViewHolder.getFirstColumn().setVisibility(View.GONE);
                } else {
                    expenseViewHolder.getVehicleImage().setImageResource(R.drawable.ic_car);
                }
            } else {
                expenseViewHolder.getVehicleImage().setImageResource(R.drawable.ic_auto);
            }
        } else {
            expenseViewHolder.getVehicleImage().setImageResource(R.drawable.ic_motorcycle);
        }
        // Closed only after both lookups, because the vehicle number and type must be read while
        // it is open.
        this.database.close();
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params resolve.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expense_list_row, viewGroup, false);
        return new ExpenseViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list at call time. An empty list gives zero rows, and
        // onBindViewHolder is never called.
        return this.expenses.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Sets the context that every bind and every long press reads from this field.
        this.context = recyclerView.getContext();
    }
}
