/*
 * Shows a list of Expense records in a RecyclerView, one row per expense, using the
 * daily_report_expense_list_row layout. The context is captured when the adapter is attached to a
 * RecyclerView and is needed later: each onBindViewHolder call opens a CabDatabase with it, first
 * to get the trip distance and then to look up the vehicle's number and type. The bound row shows
 * the readings and amounts to two decimals, a distance in kms, a trip cost of distance times cost
 * per km, and an icon chosen by vehicle type. ExpenseViewHolder caches the row's views once and
 * flips a group of detail views when the additionalInfo view is clicked.
 */
package jalrevik.com.cabtracker;

import android.content.Context;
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

/**
 * Rows come from the list passed to the constructor; the adapter makes no copy and adds no
 * data-change calls of its own.
 */
public final class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ExpenseViewHolder> {
    private final List<Expense> expenses;
    /**
     * Replaced by a new CabDatabase twice on every bind and closed each time, so it carries no
     * state from one row to the next.
     */
    private CabDatabase database;
    /**
     * Null until onAttachedToRecyclerView runs; onBindViewHolder builds its CabDatabase from it.
     */
    private Context context;

    public ExpenseAdapter(List<Expense> expenseList) {
        this.expenses = expenseList;
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, final int position) {
        Expense expense = expenses.get(position);
        holder.getIdView().setText(expense.getId());
        holder.getDisplayDateView().setText(expense.getDate());

        // The stored date is read as year-month-day and written again with the pattern from
        // DateFormatter.getDatePattern(), so the raw and formatted forms appear in two separate
        // views.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // When the stored date does not parse, only the stack trace is printed and the
            // formatted date view keeps whatever text it already had.
            holder.getFormattedDateView().setText(new SimpleDateFormat(DateFormatter.getDatePattern()).format(outputFormat.parse(expense.getDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView textView = holder.getStartingReadingView();

        // Arrays.copyOf builds the one-element varargs array; "%.2f" rounds to two places, so a
        // reading of 1234.5 shows as 1234.50.
        String format = String.format("%.2f", Arrays.copyOf(new Object[]{expense.getStartingReading()}, 1));

        textView.setText(format);
        TextView textView2 = holder.getEndingReadingView();
        String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{expense.getEndingReading()}, 1));

        textView2.setText(format2);
        // A fresh database object per bind, made from the context captured on attach; it is closed
        // again after the distance lookups.
        this.database = new CabDatabase(this.context);
        this.database.open();

        // Both readings go to getDistance as two-decimal strings. This result is what the trip
        // cost uses; the kms text below calls getDistance a second time with the same arguments.
        double distance = this.database.getDistance(String.format("%.2f", Arrays.copyOf(new Object[]{expense.getStartingReading()}, 1)), String.format("%.2f", Arrays.copyOf(new Object[]{expense.getEndingReading()}, 1)));
        TextView textView3 = holder.getKmsView();

        String format3 = String.format("%.2f", Arrays.copyOf(new Object[]{this.database.getDistance(String.format("%.2f", Arrays.copyOf(new Object[]{expense.getStartingReading()}, 1)), String.format("%.2f", Arrays.copyOf(new Object[]{expense.getEndingReading()}, 1)))}, 1));

        textView3.setText(format3 + " kms");

        TextView textView4 = holder.getTripCostView();
        // Trip cost is distance times cost per km, so a distance of 12.5 at 8.0 per km shows
        // 100.00.
        String format4 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(distance * expense.getCostPerKm())}, 1));

        textView4.setText(format4);
        // The first connection closes here and a second one is opened below for the vehicle
        // lookups.
        this.database.close();
        // The source view is only ever made visible here, never hidden.
        if (!"".equals(expense.getSource()) && expense.getSource() != null) {
            holder.getSourceView().setVisibility(View.VISIBLE);
        }
        // The "to" label appears only when getDestination() is non-empty. The destination view is
        // shown in that case, but this method never hides it.
        if (!"".equals(expense.getDestination()) && expense.getDestination() != null) {
            holder.getToView().setVisibility(View.VISIBLE);
            holder.getDestinationView().setVisibility(View.VISIBLE);
        } else {
            holder.getToView().setVisibility(View.GONE);
        }
        // Text is set even when the source or destination is empty, so the views never keep a
        // recycled row's earlier text.
        holder.getSourceView().setText(expense.getSource());
        holder.getDestinationView().setText(expense.getDestination());
        TextView textView5 = holder.getDieselLitresView();
        String format5 = String.format("%.2f", Arrays.copyOf(new Object[]{expense.getDieselLitres()}, 1));

        textView5.setText(format5);
        TextView textView6 = holder.getDieselExpenseView();
        String format6 = String.format("%.2f", Arrays.copyOf(new Object[]{expense.getDieselExpense()}, 1));

        textView6.setText(format6);
        TextView textView7 = holder.getCashPaymentView();
        String format7 = String.format("%.2f", Arrays.copyOf(new Object[]{expense.getCashPayment()}, 1));

        textView7.setText(format7);
        TextView textView8 = holder.getOnlinePaymentView();
        String format8 = String.format("%.2f", Arrays.copyOf(new Object[]{expense.getOnlinePayment()}, 1));

        textView8.setText(format8);
        TextView textView9 = holder.getOtherExpenseView();
        String format9 = String.format("%.2f", Arrays.copyOf(new Object[]{expense.getOtherExpense()}, 1));

        textView9.setText(format9);
        holder.getVehicleIdView().setText(expense.getVehicleId());
        holder.getNotesView().setText(expense.getNotes());
        TextView textView10 = holder.getCostPerKmView();

        String format10 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(expense.getCostPerKm())}, 1));

        textView10.setText(format10);
        // Reopened for the two lookups that take the expense's vehicle id.
        this.database = new CabDatabase(this.context);
        this.database.open();
        TextView vehicleNumberView = holder.getVehicleNumberView();
        // The number shown comes from the vehicle table through the expense's vehicle id, not from
        // the expense itself.
        vehicleNumberView.setText(this.database.getVehicleNumber(expense.getVehicleId()));
        // The vehicle type picks the row icon; any other type hides the icon column, which a
        // recycled row shows again first.
        int vehicleType = this.database.getVehicleType(expense.getVehicleId());
        holder.getFirstColumnView().setVisibility(View.VISIBLE);
        ImageView imageIdView;
        if (vehicleType == 2) {
            imageIdView = holder.getImageIdView();
            imageIdView.setImageResource(R.drawable.ic_motorcycle);
        } else if (vehicleType == 3) {
            imageIdView = holder.getImageIdView();

            imageIdView.setImageResource(R.drawable.ic_auto);
        } else if (vehicleType != 4) {
            // Types other than 2, 3 and 4 hide the whole first column.
            holder.getFirstColumnView().setVisibility(View.GONE);
        } else {
            imageIdView = holder.getImageIdView();
            imageIdView.setImageResource(R.drawable.ic_car);
        }
        // Closed after the icon choice, so every bind leaves both of its connections closed.
        this.database.close();


    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params come from it.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_report_expense_list_row, parent, false);

        return new ExpenseViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        // The count reads the list on every call, so changes to the shared list show up once the
        // RecyclerView is told of them.
        return this.expenses.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Binding comes after attachment in RecyclerView's lifecycle, so the context is set by the
        // time onBindViewHolder opens a database.
        this.context = recyclerView.getContext();
    }

    /**
     * Finds every view of one row once, so later binds only set text and visibility. The expanded
     * or collapsed state lives in the views themselves, not in any field.
     */
    public final class ExpenseViewHolder extends RecyclerView.ViewHolder {
        private TextView cashPaymentView;
        private TextView costPerKmView;
        private TextView destinationView;
        private TextView dieselExpenseView;
        private TextView dieselLitresView;
        private TextView displayDateView;
        private TextView formattedDateView;
        private TextView endingReadingView;
        private TextView idView;
        private ImageView imageIdView;
        private ImageView imageEditView;
        private TextView kmsView;
        private LinearLayout firstColumnView;
        private TextView lblCostPerKmView;
        private TextView lblNotesView;
        private TextView lblTripCostView;
        private TextView notesView;
        private TextView onlinePaymentView;
        private TextView otherExpenseView;
        private TextView sourceView;
        private TextView startingReadingView;
        private TextView toView;
        private TextView tripCostView;
        private TextView vehicleIdView;
        private TextView vehicleNumberView;

        public ExpenseViewHolder(View view) {
            super(view);

            // Each cast has to match the widget type in the row layout; a different widget under
            // one of these ids throws ClassCastException here, when the holder is created.
            View findViewById = view.findViewById(R.id.id);
            this.idView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.displayDate);
            this.displayDateView = (TextView) findViewById2;

            // findViewById2 is reused for the second date view; its first value is already stored
            // in displayDateView.
            findViewById2 = view.findViewById(R.id.displayDate1);
            this.formattedDateView = (TextView) findViewById2;

            View findViewById3 = view.findViewById(R.id.kms);
            this.kmsView = (TextView) findViewById3;
            View findViewById5 = view.findViewById(R.id.startingReading);
            this.startingReadingView = (TextView) findViewById5;
            View findViewById6 = view.findViewById(R.id.endingReading);
            this.endingReadingView = (TextView) findViewById6;
            View findViewById7 = view.findViewById(R.id.source);
            this.sourceView = (TextView) findViewById7;
            View findViewById8 = view.findViewById(R.id.destination);
            this.destinationView = (TextView) findViewById8;
            View findViewById9 = view.findViewById(R.id.dieselLitres);
            this.dieselLitresView = (TextView) findViewById9;
            View findViewById11 = view.findViewById(R.id.dieselExpense);
            this.dieselExpenseView = (TextView) findViewById11;
            View findViewById12 = view.findViewById(R.id.cashPayment);
            this.cashPaymentView = (TextView) findViewById12;
            View findViewById13 = view.findViewById(R.id.onlinePayment);
            this.onlinePaymentView = (TextView) findViewById13;
            View findViewById14 = view.findViewById(R.id.otherExpense);
            this.otherExpenseView = (TextView) findViewById14;
            View findViewById15 = view.findViewById(R.id.to);
            this.toView = (TextView) findViewById15;
            View findViewById16 = view.findViewById(R.id.vehicleID);
            this.vehicleIdView = (TextView) findViewById16;
            View findViewById17 = view.findViewById(R.id.image_id);
            this.imageIdView = (ImageView) findViewById17;
            View findViewById18 = view.findViewById(R.id.vehicle_number);
            this.vehicleNumberView = (TextView) findViewById18;
            View findViewById19 = view.findViewById(R.id.image_id_edit);
            this.imageEditView = (ImageView) findViewById19;
            View findViewById20 = view.findViewById(R.id.notes);
            this.notesView = (TextView) findViewById20;
            View findViewById21 = view.findViewById(R.id.cost_per_km);
            this.costPerKmView = (TextView) findViewById21;
            View findViewById22 = view.findViewById(R.id.tripCost);
            this.tripCostView = (TextView) findViewById22;
            View findViewById23 = view.findViewById(R.id.lbl_cost_per_km);
            this.lblCostPerKmView = (TextView) findViewById23;
            View findViewById24 = view.findViewById(R.id.lbl_tripCost);
            this.lblTripCostView = (TextView) findViewById24;
            View findViewById25 = view.findViewById(R.id.lbl_notes);
            this.lblNotesView = (TextView) findViewById25;
            View findViewById26 = view.findViewById(R.id.first_column);
            this.firstColumnView = (LinearLayout) findViewById26;
            // The arrow starts as expand-more, the same icon toggleDetails sets when it hides the
            // details.
            ImageView imageEditView2 = this.imageEditView;
            imageEditView2.setImageResource(R.drawable.ic_expand_more);
            // The listener holds this holder. onBindViewHolder never resets the six detail views,
            // so a recycled holder keeps its expanded or collapsed state when it is bound to a
            // different expense.
            view.findViewById(R.id.additionalInfo).setOnClickListener(view2 -> toggleDetails(ExpenseViewHolder.this, view2));
        }

        /**
         * The notes view's visibility decides the current state: if notes are VISIBLE, the six
         * detail views are hidden; otherwise they are shown, and the arrow icon follows.
         */
        private static final void toggleDetails(ExpenseViewHolder expenseViewHolder, View view) {
            // Of the toggled views, only the notes view is read, so the other five follow it. If
            // the layout gave them different starting visibilities, the first click would make
            // them match.
            if (expenseViewHolder.getNotesView().getVisibility() == View.VISIBLE) {
                expenseViewHolder.getNotesView().setVisibility(View.GONE);
                expenseViewHolder.getLblCostPerKmView().setVisibility(View.GONE);
                expenseViewHolder.getLblNotesView().setVisibility(View.GONE);
                expenseViewHolder.getLblTripCostView().setVisibility(View.GONE);
                expenseViewHolder.getCostPerKmView().setVisibility(View.GONE);
                expenseViewHolder.getTripCostView().setVisibility(View.GONE);
                expenseViewHolder.getImageEditView().setImageResource(R.drawable.ic_expand_more);
            } else {
                expenseViewHolder.getNotesView().setVisibility(View.VISIBLE);
                expenseViewHolder.getLblCostPerKmView().setVisibility(View.VISIBLE);
                expenseViewHolder.getLblNotesView().setVisibility(View.VISIBLE);
                expenseViewHolder.getLblTripCostView().setVisibility(View.VISIBLE);
                expenseViewHolder.getCostPerKmView().setVisibility(View.VISIBLE);
                expenseViewHolder.getTripCostView().setVisibility(View.VISIBLE);
                expenseViewHolder.getImageEditView().setImageResource(R.drawable.ic_expand_less);
            }
        }

        /**
         * These getters give onBindViewHolder and toggleDetails access to the cached views; they
         * are final and return the same instances every time.
         */
        public final TextView getCashPaymentView() {
            return this.cashPaymentView;
        }

        public final TextView getCostPerKmView() {
            return this.costPerKmView;
        }

        public final TextView getDestinationView() {
            return this.destinationView;
        }

        public final TextView getDieselExpenseView() {
            return this.dieselExpenseView;
        }

        public final TextView getDieselLitresView() {
            return this.dieselLitresView;
        }

        public final TextView getDisplayDateView() {
            return this.displayDateView;
        }

        public final TextView getFormattedDateView() {
            return this.formattedDateView;
        }

        public final TextView getEndingReadingView() {
            return this.endingReadingView;
        }

        public final TextView getIdView() {
            return this.idView;
        }

        public final ImageView getImageIdView() {
            return this.imageIdView;
        }

        public final ImageView getImageEditView() {
            return this.imageEditView;
        }

        public final TextView getKmsView() {
            return this.kmsView;
        }

        /**
         * The LinearLayout that holds the vehicle icon; binding hides it for vehicle types with no
         * icon and shows it again for the rest.
         */
        public final LinearLayout getFirstColumnView() {
            return this.firstColumnView;
        }

        public final TextView getLblCostPerKmView() {
            return this.lblCostPerKmView;
        }

        public final TextView getLblNotesView() {
            return this.lblNotesView;
        }

        public final TextView getLblTripCostView() {
            return this.lblTripCostView;
        }

        /**
         * This view's visibility is the only record of whether the row is expanded, which is why
         * toggleDetails checks it first.
         */
        public final TextView getNotesView() {
            return this.notesView;
        }

        public final TextView getOnlinePaymentView() {
            return this.onlinePaymentView;
        }

        public final TextView getOtherExpenseView() {
            return this.otherExpenseView;
        }

        public final TextView getSourceView() {
            return this.sourceView;
        }

        public final TextView getStartingReadingView() {
            return this.startingReadingView;
        }

        /**
         * The label between source and destination; binding shows or hides it based only on
         * whether the destination is empty.
         */
        public final TextView getToView() {
            return this.toView;
        }

        public final TextView getTripCostView() {
            return this.tripCostView;
        }

        public final TextView getVehicleIdView() {
            return this.vehicleIdView;
        }

        /**
         * Filled from the vehicle table lookup during binding, not from a field on the Expense
         * itself.
         */
        public final TextView getVehicleNumberView() {
            return this.vehicleNumberView;
        }
    }
}
