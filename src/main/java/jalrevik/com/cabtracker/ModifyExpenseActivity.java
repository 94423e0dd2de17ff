/*
 * Lets the user edit or delete one stored trip expense. onCreate fills the form from the launching
 * Intent's string extras, builds one checkable chip per vehicle number read from CabDatabase and
 * marks the record's vehicle, then wires the date button and the live number checks. The shared
 * fields carry state between callbacks: expenseId picks the row, selectedDate holds the chosen day
 * as yyyy-MM-dd, and selectedChipId holds the chosen vehicle. On update, onClick parses and
 * validates the fields and writes them with updateExpense; on delete it removes the row. Both
 * paths then return to ExpenseList.
 */
package jalrevik.com.cabtracker;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.DateFormatter;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Registered as the click listener for both the update and delete buttons in onCreate, so onClick
 * tells them apart by view id.
 */
public final class ModifyExpenseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened in onCreate and closed in onDestroy, so every update, delete and vehicle lookup runs
     * between those two calls.
     */
    private CabDatabase database;

    /**
     * Row key of the record being edited, parsed from the "id" extra in onCreate and used by both
     * update and delete.
     */
    private long expenseId;

    /**
     * Holds a single colour. The chip styling loop reads only index 0, both as the checked colour
     * and as the base that is blended for the unchecked look.
     */
    private static final int[] chipColors = new int[]{Color.rgb(247, 92, 185)};

    /**
     * One flag per numeric field, cleared when that field's text fails Double.parseDouble. onClick
     * resets all of them before parsing, so a failure from an earlier attempt does not block the
     * next one.
     */
    private boolean startingValid = true;
    private boolean endingValid = true;
    private boolean dieselLitresValid = true;
    private boolean dieselExpenseValid = true;
    private boolean cashPaymentValid = true;
    private boolean onlinePaymentValid = true;
    private boolean otherExpenseValid = true;
    private boolean costPerKmValid = true;


    /**
     * Always kept as yyyy-MM-dd. This is the value passed to updateExpense and the value
     * setupDateButton parses, so any other format would make that parse fail.
     */
    private String selectedDate = "";

    /**
     * Holds a vehicle id, because each chip's view id is set to its vehicle's database id. It
     * stays 0 if no chip matches the record and nothing is picked.
     */
    private int selectedChipId;

    /**
     * Opens a Material date picker preselected on cal's instant and relabels the button with that
     * date first. The chosen day reaches onDatePicked only when the positive button is pressed.
     */
    private static final void showDatePicker(final Calendar cal, final ModifyExpenseActivity activity, View it) {
        final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setSelection(cal.getTimeInMillis());
        MaterialDatePicker<Long> picker = builder.build();
        AppCompatButton datePickerButton = (AppCompatButton) activity.findViewById(ViewIds.datePickerButton);
        Context baseContext = activity.getBaseContext();
        DateFormatter dateFormatter = new DateFormatter(baseContext);
        long timeInMillis = cal.getTimeInMillis();
        // Resets the label to cal's date before the picker opens, so the button shows the date the
        // picker starts on.
        datePickerButton.setText(dateFormatter.formatDate(new Date(timeInMillis), DateFormatter.Companion.getDatePattern()));
        // MaterialDatePicker hands back the selection as a Long of UTC milliseconds at the start
        // of the chosen day.
        picker.addOnPositiveButtonClickListener(selection -> onDatePicked(activity, selection));
        picker.show(activity.getSupportFragmentManager(), "Picker");
    }

    /**
     * Applies a picked day in two forms: the display pattern on the button and yyyy-MM-dd in
     * selectedDate. Both are formatted from the same millisecond value.
     */
    private static final void onDatePicked(final ModifyExpenseActivity activity, Long it) {
        AppCompatButton datePickerButton = (AppCompatButton) activity.findViewById(ViewIds.datePickerButton);
        Context baseContext = activity.getBaseContext();
        DateFormatter dateFormatter = new DateFormatter(baseContext);
        long dateMillis = it;
        datePickerButton.setText(dateFormatter.formatDate(new Date(dateMillis), DateFormatter.Companion.getDatePattern()));
        // This fixed pattern must match the one setupDateButton parses, or the reparse right after
        // this line fails.
        activity.selectedDate = dateFormatter.formatDate(new Date(dateMillis), "yyyy-MM-dd");
        // The picker then reopens on this date, and a cancel leaves it on the button.
        activity.setupDateButton();
    }

    /**
     * Only finishes this activity without saving, so edits made in the form are dropped.
     */
    private static final void closeActivity(ModifyExpenseActivity activity, View v) {
        activity.finish();
    }

    /**
     * Keeps selectedChipId in step with the chip group's single selection.
     */
    private static final void onChipSelected(ModifyExpenseActivity activity, ChipGroup group, int i) {
        // The chip group reports -1 when no chip is checked. Returning here keeps the previous
        // vehicle id instead of storing -1.
        if (i == -1) return;

        Chip checkedChip = (Chip) group.findViewById(i);
        // The chip's id is the vehicle id set during chip creation, so this stores a database
        // vehicle id, not a list position.
        activity.selectedChipId = checkedChip.getId();
    }

    /**
     * Rebuilds the date button from selectedDate: it parses the string into a Calendar, sets the
     * label, and binds a click that opens the picker on that calendar.
     */
    public final void setupDateButton() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Read as UTC midnight, the zone the button's formatter and the picker work in.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Calendar cal = Calendar.getInstance();
            // If selectedDate is not yyyy-MM-dd, for example "" or "12/05/2023", parse throws. The
            // catch below then leaves the button text and click listener as they were.
            cal.setTime(dateFormat.parse(selectedDate));
            AppCompatButton datePickerButton = (AppCompatButton) findViewById(ViewIds.datePickerButton);
            Context baseContext = getBaseContext();
            DateFormatter dateFormatter = new DateFormatter(baseContext);
            long timeInMillis = cal.getTimeInMillis();
            datePickerButton.setText(dateFormatter.formatDate(new Date(timeInMillis), DateFormatter.Companion.getDatePattern()));
            // A pick runs this method again, so the picker reopens on the last date chosen.
            datePickerButton.setOnClickListener(view -> showDatePicker(cal, this, view));
        } catch (ParseException e) {
            // On a parse failure the date button keeps any listener bound earlier. On the first
            // call from onCreate it gets none.
            e.printStackTrace();
        }
    }

    /**
     * Returns to the expense list after an update or delete.
     */
    public final void openExpenseList() {
        // CLEAR_TOP removes any activities above an existing ExpenseList in the task, this screen
        // included, instead of stacking a second list on top.
        Intent intent = new Intent(getApplicationContext(), ExpenseList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        // Only the update and delete ids are handled. Any other view routed here does nothing.
        switch (v.getId()) {
            case R.id.btn_update:
                // validate afresh on each attempt
                startingValid = endingValid = dieselLitresValid = dieselExpenseValid = true;
                cashPaymentValid = onlinePaymentValid = otherExpenseValid = costPerKmValid = true;

                // An empty field is not parsed and counts as 0 while its flag stays true, so a
                // blank reading is saved as 0 rather than rejected.
                double startingDouble = 0;
                // getText().toString() does not return null here, so the empty-string test is what
                // decides whether parsing is skipped.
                if (((EditText) findViewById(ViewIds.startingReadingField)).getText().toString() != null && !((EditText) findViewById(ViewIds.startingReadingField)).getText().toString().equals("")) {
                    try {
                        // Double.parseDouble also accepts forms such as "1e3" (1000) or "149."
                        // (149.0), so these pass as valid numbers.
                        startingDouble = Double.parseDouble(((EditText) findViewById(ViewIds.startingReadingField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        startingValid = false;
                    }
                }

                double endingDouble = 0;
                if (((EditText) findViewById(ViewIds.endingReadingField)).getText().toString() != null && !((EditText) findViewById(ViewIds.endingReadingField)).getText().toString().equals("")) {
                    try {
                        endingDouble = Double.parseDouble(((EditText) findViewById(ViewIds.endingReadingField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        endingValid = false;
                    }
                }

                // Source and destination are saved as typed, with no validation.
                String sourceString = ((EditText) findViewById(ViewIds.sourceField)).getText().toString();
                String destinationString = ((EditText) findViewById(ViewIds.destinationField)).getText().toString();

                double dieselLitres = 0;
                if (((EditText) findViewById(ViewIds.dieselLitresField)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselLitresField)).getText().toString().equals("")) {
                    try {
                        dieselLitres = Double.parseDouble(((EditText) findViewById(ViewIds.dieselLitresField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        dieselLitresValid = false;
                    }
                }

                double dieselExpense = 0;
                if (((EditText) findViewById(ViewIds.dieselExpenseField)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselExpenseField)).getText().toString().equals("")) {
                    try {
                        dieselExpense = Double.parseDouble(((EditText) findViewById(ViewIds.dieselExpenseField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        dieselExpenseValid = false;
                    }
                }

                double cashPayment = 0;
                if (((EditText) findViewById(ViewIds.cashPaymentField)).getText().toString() != null && !((EditText) findViewById(ViewIds.cashPaymentField)).getText().toString().equals("")) {
                    try {
                        cashPayment = Double.parseDouble(((EditText) findViewById(ViewIds.cashPaymentField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        cashPaymentValid = false;
                    }
                }

                double onlinePayment = 0;
                if (((EditText) findViewById(ViewIds.onlinePaymentField)).getText().toString() != null && !((EditText) findViewById(ViewIds.onlinePaymentField)).getText().toString().equals("")) {
                    try {
                        onlinePayment = Double.parseDouble(((EditText) findViewById(ViewIds.onlinePaymentField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        onlinePaymentValid = false;
                    }
                }

                double otherExpense = 0;
                if (((EditText) findViewById(ViewIds.otherExpenseField)).getText().toString() != null && !((EditText) findViewById(ViewIds.otherExpenseField)).getText().toString().equals("")) {
                    try {
                        otherExpense = Double.parseDouble(((EditText) findViewById(ViewIds.otherExpenseField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        otherExpenseValid = false;
                    }
                }

                double costPerKm = 0;
                if (((EditText) findViewById(ViewIds.costPerKmField)).getText().toString() != null && !((EditText) findViewById(ViewIds.costPerKmField)).getText().toString().equals("")) {
                    try {
                        costPerKm = Double.parseDouble(((EditText) findViewById(ViewIds.costPerKmField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        costPerKmValid = false;
                    }
                }

                // String.valueOf turns the notes Editable into plain text for storage.
                String notes = String.valueOf(((TextInputEditText) findViewById(ViewIds.notesField)).getText());

                // The reading order is checked before the validity flags. An unparsable reading
                // stays 0, so a bad starting value with ending 100 passes this test, 0 > 100 being
                // false, and is then stopped by the flag check. Starting 120 with ending 100 stops
                // here instead.
                if (startingDouble > endingDouble) {
                    ((TextInputLayout) findViewById(ViewIds.endingReadingLayout)).setError("Starting reading must be less than ending reading.");
                    return;
                } else if (!startingValid || !endingValid || !dieselLitresValid || !dieselExpenseValid
                        || !cashPaymentValid || !onlinePaymentValid || !otherExpenseValid || !costPerKmValid) {
                    return;
                }

                // Saves every field in one call. selectedChipId is passed as the vehicle id, and
                // selectedDate as a yyyy-MM-dd string.
                database.updateExpense(expenseId, selectedDate, startingDouble, endingDouble, sourceString, destinationString
                        , dieselLitres, dieselExpense, cashPayment, onlinePayment, otherExpense, selectedChipId, costPerKm, notes);
                // Runs only after a successful update, so a rejected attempt keeps the user on the
                // form.
                openExpenseList();
                break;
            // Deletion runs on a single tap and uses only expenseId. The form contents are
            // ignored.
            case R.id.btn_delete:
                database.deleteExpense(expenseId);
                openExpenseList();
                break;
        }
    }


    /**
     * The order matters: the theme is applied before setContentView so the inflated views use it,
     * and every findViewById call comes after the layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSetup().applyTheme(this);
        setTitle("Modify Record");
        setContentView(R.layout.activity_modify_record);
        ((ImageView) findViewById(ViewIds.closeButton)).setOnClickListener(view -> closeActivity(this, view));
        database = new CabDatabase(this);
        database.open();
        Intent intent = getIntent();
        final String id = intent.getStringExtra("id");
        // Fails at once if the "id" extra is missing, before any views are filled. It must also be
        // a decimal long for the parse further down.
        Objects.requireNonNull(id);
        ((ChipGroup) findViewById(ViewIds.vehicleChipGroup)).removeAllViews();
        // Set before the record's chip is checked, as setting it clears checks.
        ((ChipGroup) this.findViewById(ViewIds.vehicleChipGroup)).setSingleSelection(true);
        database.close();
        database = new CabDatabase(this);
        database.open();
        // One chip is created per returned vehicle number, so an empty array leaves the group with
        // no chips and selectedChipId at 0.
        String[] vehicleNumbers = database.getVehicleNumbers();
        int vehicleCount = vehicleNumbers.length;

        for (int index = 0; index < vehicleCount; ++index) {
            String number = vehicleNumbers[index];
            Chip chip = new Chip((Context) this);
            chip.setText(number);
            chip.setChipDrawable(ChipDrawable.createFromResource((Context) this, R.xml.chip_resource));
            chip.setEnsureMinTouchTargetSize(false);
            // Ties the chip's view id to the vehicle's database id. onChipSelected reads this id
            // back as the vehicle to save.
            chip.setId(database.getVehicleIdByNumber(number));
            chip.setCheckable(true);
            // The record's vehicle is preselected only when the "vehicle_id" extra is present and
            // non-empty. In that case it must be a decimal integer for parseInt.
            if (intent.getStringExtra("vehicle_id") != null) {
                CharSequence charSequence = intent.getStringExtra("vehicle_id");
                if (!(charSequence.length() == 0)) {
                    int expenseVehicleId = database.getVehicleIdByNumber(number);
                    String recordVehicleIdString = intent.getStringExtra("vehicle_id");
                    int recordVehicleId = Integer.parseInt(recordVehicleIdString);
                    // Compares database ids, not displayed numbers. Only the chip whose vehicle id
                    // equals the extra is checked, and selectedChipId is set to match.
                    if (expenseVehicleId == recordVehicleId) {
                        chip.setChecked(true);
                        selectedChipId = chip.getId();
                    }
                }
            }
            // Copies the palette into a list. With one palette entry, checkedColor and baseColor
            // below are the same colour.
            ArrayList colors = new ArrayList();
            int[] palette = chipColors;
            int paletteSize = chipColors.length;

            for (int colorIndex = 0; colorIndex < paletteSize; ++colorIndex) {
                int color = palette[colorIndex];
                colors.add(color);
            }

            // checked state, enabled state
            int[][] states = new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_enabled}};
            // A ColorStateList uses the first state row that matches. A checked chip, which is
            // also enabled, takes the full colour, and every other enabled chip takes the blended
            // one.
            Object checkedColor = colors.get(0);
            Object baseColor = colors.get(0);
            // blendARGB at 0.5 averages each channel with colorPrimaryDark and truncates. For
            // example, a red of 247 against 0 gives 123.
            int[] colorFaded = new int[]{(Integer) checkedColor, ColorUtils.blendARGB((Integer) baseColor, this.getResources().getColor(R.color.colorPrimaryDark), 0.5F)};
            ColorStateList chipColorsList = new ColorStateList(states, colorFaded);
            chip.setChipBackgroundColor(chipColorsList);
            // The text colour is the same in every state. Only the background marks which vehicle
            // is checked.
            chip.setTextColor(this.getResources().getColor(R.color.addColor));
            ((ChipGroup) this.findViewById(ViewIds.vehicleChipGroup)).addView(chip);
        }

        ((ChipGroup) this.findViewById(ViewIds.vehicleChipGroup)).setOnCheckedChangeListener((group, checkedId) -> onChipSelected(this, group, checkedId));
        // Every form value arrives as a String extra. A missing extra gives null, which setText
        // shows as an empty field.
        String displayDate = intent.getStringExtra("displayDate");
        String startingReading = intent.getStringExtra("startingReading");
        String endingReading = intent.getStringExtra("endingReading");
        String source = intent.getStringExtra("source");
        String destination = intent.getStringExtra("destination");
        String dieselInLitres = intent.getStringExtra("dieselLitres");
        String dieselExpense = intent.getStringExtra("dieselExpense");
        String cashPayment = intent.getStringExtra("cashPayment");
        String onlinePayment = intent.getStringExtra("onlinePayment");
        String otherExpense = intent.getStringExtra("otherExpense");
        String costPerKmDatabase = intent.getStringExtra("cost_per_km");
        String notes = intent.getStringExtra("notes");
        // The "id" extra must be a decimal long, or this throws NumberFormatException while the
        // screen is being built.
        expenseId = Long.parseLong(id);
        ((EditText) findViewById(ViewIds.startingReadingField)).setText(startingReading);
        ((EditText) findViewById(ViewIds.endingReadingField)).setText(endingReading);
        ((EditText) findViewById(ViewIds.sourceField)).setText(source);
        ((EditText) findViewById(ViewIds.destinationField)).setText(destination);
        ((EditText) findViewById(ViewIds.dieselLitresField)).setText(dieselInLitres);
        ((EditText) findViewById(ViewIds.dieselExpenseField)).setText(dieselExpense);
        ((EditText) findViewById(ViewIds.cashPaymentField)).setText(cashPayment);
        ((EditText) findViewById(ViewIds.onlinePaymentField)).setText(onlinePayment);
        ((EditText) findViewById(ViewIds.otherExpenseField)).setText(otherExpense);
        ((EditText) findViewById(ViewIds.costPerKmField)).setText(costPerKmDatabase);
        ((TextInputEditText) findViewById(ViewIds.notesField)).setText(notes);
        // This parser uses the device's default zone, unlike the UTC parser in setupDateButton,
        // which sets the button label again right after.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // Assigned before the parse so selectedDate holds the record's date even if the
            // display conversion below fails.
            selectedDate = displayDate;
            ((AppCompatButton) findViewById(ViewIds.datePickerButton)).setText((new SimpleDateFormat(DateFormatter.Companion.getDatePattern())).format(dateFormat.parse(displayDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Binds the picker to the record's date. A successful parse here also replaces the label
        // set just above.
        setupDateButton();

        ((EditText) findViewById(ViewIds.startingReadingField)).addTextChangedListener(new TextWatcher() {
            // Each edit first clears the field's error, and onTextChanged then sets it again only
            // if the new text fails to parse. The ending field's watcher in the same way clears
            // the reading-order error set by onClick.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.startingReadingLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the error instead of flagging it, matching onClick, which
                // treats a blank field as 0.
                if (((EditText) findViewById(ViewIds.startingReadingField)).getText().toString() != null && !((EditText) findViewById(ViewIds.startingReadingField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.startingReadingField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.startingReadingLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.startingReadingLayout)).setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(ViewIds.endingReadingField)).addTextChangedListener(new TextWatcher() {
            // Same check as the starting field. Typing here also clears the "starting must be less
            // than ending" message, because onClick sets that message on this layout.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.endingReadingLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(ViewIds.endingReadingField)).getText().toString() != null && !((EditText) findViewById(ViewIds.endingReadingField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.endingReadingField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.endingReadingLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.endingReadingLayout)).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(ViewIds.dieselLitresField)).addTextChangedListener(new TextWatcher() {
            // Live check for litres: the error shows only while the text is non-empty and fails
            // Double.parseDouble.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.dieselLitresLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(ViewIds.dieselLitresField)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselLitresField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.dieselLitresField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.dieselLitresLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.dieselLitresLayout)).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(ViewIds.dieselExpenseField)).addTextChangedListener(new TextWatcher() {
            // Live check for the diesel amount, with the same rules as the other numeric fields.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.dieselExpenseLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(ViewIds.dieselExpenseField)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselExpenseField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.dieselExpenseField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.dieselExpenseLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.dieselExpenseLayout)).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(ViewIds.cashPaymentField)).addTextChangedListener(new TextWatcher() {
            // Live check for cash payment. Blank text clears the error, and unparsable text shows
            // the example message.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.cashPaymentLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(ViewIds.cashPaymentField)).getText().toString() != null && !((EditText) findViewById(ViewIds.cashPaymentField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.cashPaymentField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.cashPaymentLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.cashPaymentLayout)).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(ViewIds.onlinePaymentField)).addTextChangedListener(new TextWatcher() {
            // Live check for online payment, clearing and setting the error the same way as the
            // other fields.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.onlinePaymentLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(ViewIds.onlinePaymentField)).getText().toString() != null && !((EditText) findViewById(ViewIds.onlinePaymentField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.onlinePaymentField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.onlinePaymentLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.onlinePaymentLayout)).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        ((EditText) findViewById(ViewIds.otherExpenseField)).addTextChangedListener(new TextWatcher() {
            // Live check for other expenses, with the same parse rule onClick uses for saving.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.otherExpenseLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(ViewIds.otherExpenseField)).getText().toString() != null && !((EditText) findViewById(ViewIds.otherExpenseField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.otherExpenseField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.otherExpenseLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.otherExpenseLayout)).setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) findViewById(ViewIds.costPerKmField)).addTextChangedListener(new TextWatcher() {
            // Live check for cost per km. Like the others, it only shows a message; saving is
            // blocked separately by the flags in onClick.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((TextInputLayout) findViewById(ViewIds.costPerKmLayout)).setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(ViewIds.costPerKmField)).getText().toString() != null && !((EditText) findViewById(ViewIds.costPerKmField)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.costPerKmField)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        ((TextInputLayout) findViewById(ViewIds.costPerKmLayout)).setError("Please enter valid number Ex: 149 or 149.5");
                    }
                } else {
                    ((TextInputLayout) findViewById(ViewIds.costPerKmLayout)).setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((AppCompatButton) findViewById(ViewIds.updateButton)).setOnClickListener(this);
        ((AppCompatButton) findViewById(ViewIds.deleteButton)).setOnClickListener(this);
    }

    /**
     * Closes the connection opened in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
