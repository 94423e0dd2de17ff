/*
 * Collects one cab trip's meter readings, fuel, payments, vehicle, date and notes from a form and
 * inserts them as one expense row through CabDatabase, then returns to ExpenseList. onCreate
 * builds the screen: an optional circular reveal driven by intent extras, one checkable chip per
 * stored vehicle whose view id is that vehicle's id, a live format check on seven numeric inputs,
 * and the default date through initDefaultDate. onClick then re-reads every input, records a parse
 * flag per numeric field, rejects an empty form or a start reading above the end reading, and
 * inserts only when all eight flags hold. The date picker sets currentDate and selectedDateMillis,
 * and the chip group sets selectedChipId, which onClick reads when saving.
 */
package jalrevik.com.cabtracker;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.DateFormatter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles the add button itself through onClick; the other views get their own listeners.
 */
public final class AddExpenseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only the first entry is used: a checked chip shows it as is, and an unchecked chip shows it
     * blended halfway with colorPrimaryDark.
     */
    private static final int[] COLORS = new int[]{
            Color.rgb(0xf7, 0x5c, 0xb9)
    };

    private double dieselLitres;
    /**
     * Parsed numeric inputs, rewritten on each add click: blank text gives 0.0, while text that
     * fails to parse keeps the earlier value and clears the matching valid flag instead.
     */
    private double startingReading, endingReading, dieselExpense, cashPayment, onlinePayment, otherExpense, extraAmount;
    /**
     * Chosen day as yyyy-mm-dd text, the form java.sql.Date.valueOf accepts; it is saved with the
     * record and turned into a yyyyMMdd int in onClick.
     */
    private String currentDate;
    /**
     * Reveal centre copied from the intent extras so the layout listener can pass it to
     * startCircularReveal.
     */
    private int revealX;
    private int revealY;
    private CabDatabase database;
    /**
     * View id of the checked chip, which is the vehicle id from CabDatabase; stays 0 when there
     * are no vehicles and keeps its last value if the user unchecks every chip.
     */
    private int selectedChipId;
    /**
     * Parse results of the latest add click; onClick sets all eight to true first and drops one
     * only when its input's text fails Double.parseDouble.
     */
    private boolean validStartingReading = true;
    private boolean validEndingReading = true;
    private boolean validDieselLitres = true;
    private boolean validDieselExpense = true;
    private boolean validCashPayment = true;
    private boolean validOnlinePayment = true;
    private boolean validOtherExpense = true;
    private boolean validExtraAmount = true;
    // The day shown on the date button, where the picker opens.
    private long selectedDateMillis;
    /**
     * Text inputs saved as typed, empty or not.
     */
    private String vehicleNumber;
    private String notes;
    private String tripDetails;

    /**
     * Sets today as the default in both forms, ISO text for saving and millis for the picker,
     * shows it on the date button in the app's display pattern, and wires the button to open a
     * MaterialDatePicker.
     */
    public final void initDefaultDate() {
        Calendar calender = Calendar.getInstance();
        long currentTimeInMillis = calender.getTimeInMillis();
        DateFormatter dateFormatter = new DateFormatter(getBaseContext());
        Date date = new Date(currentTimeInMillis);
        currentDate = dateFormatter.formatIsoDate(date);
        selectedDateMillis = currentTimeInMillis;

        Button date_button = findViewById(ViewIds.dateButton);
        String pattern = DateFormatter.Companion.getDatePattern();
        date_button.setText(dateFormatter.formatDate(date, pattern));

        // Each tap builds a new picker, so the builder always receives the latest confirmed
        // selection.
        findViewById(ViewIds.dateButton).setOnClickListener(view -> {
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            // The picker opens on the date chosen last, today at first.
            builder.setSelection(selectedDateMillis);
            final MaterialDatePicker<Long> picker = builder.build();

            // The label is redrawn from selectedDateMillis before the picker opens, so it matches
            // what the picker will show.
            Button pickerButton = findViewById(ViewIds.dateButton);
            pickerButton.setText(new DateFormatter(getBaseContext())
                    .formatDate(new Date(selectedDateMillis), DateFormatter.Companion.getDatePattern()));

            // On confirm, all three date values change together: ISO text through setCurrentDate,
            // millis for the next opening, and the button label. Dismissing the picker leaves them
            // unchanged.
            picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
                @Override
                public void onPositiveButtonClick(Long selection) {
                    DateFormatter dateFormatter = new DateFormatter(getBaseContext());
                    Date date = new Date(selection);
                    setCurrentDate(dateFormatter.formatIsoDate(date));
                    selectedDateMillis = selection;
                    Button button =  findViewById(ViewIds.dateButton);
                    button.setText(dateFormatter.formatDate(date, DateFormatter.Companion.getDatePattern()));

                }
            });

            picker.show(getSupportFragmentManager(), "Picker");

        });
    }

    /**
     * Grows the reveal layout from a zero-radius circle at (revealX, revealY) over 400 ms. It
     * needs the layout's measured size, so onCreate only calls it from the first global layout
     * pass.
     */
    protected final void startCircularReveal(int revealX, int revealY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout revealLayout = findViewById(ViewIds.revealLayout);

            // The end radius is the longer side plus 10%, for example a 1080 x 1920 layout gives
            // 1920 * 1.1 = 2112 px.
            float finalRadius = (float) (Math.max(revealLayout.getWidth(), revealLayout.getHeight()) * 1.1);
            Animator circularRevealAnim = ViewAnimationUtils.createCircularReveal(
                    revealLayout,
                    revealX,
                    revealY,
                    0.0F,
                    finalRadius
            );
            circularRevealAnim.setDuration(400L);
            circularRevealAnim.setInterpolator(new AccelerateInterpolator());
            // The layout was made invisible in onCreate and must be visible for the animated clip
            // to be drawn; the first frame has radius 0, so the form appears as the circle grows.
            revealLayout.setVisibility(View.VISIBLE);
            circularRevealAnim.start();
        } else {
            finish();
        }
    }

    /**
     * Called from the picker's confirm listener; the value must stay in the yyyy-mm-dd form that
     * onClick passes to Date.valueOf.
     */
    public final void setCurrentDate(String date) {
        currentDate = date;
    }

    @Override
    public void onClick(View v) {
        // Only the add-record button is handled; any other id does nothing.
        int vid = v.getId();

        if (vid == R.id.add_record) {
            // Flags are reset on every click so that an input fixed since the last attempt no
            // longer blocks saving.
            validStartingReading = true;
            validEndingReading = true;
            validDieselLitres = true;
            validDieselExpense = true;
            validCashPayment = true;
            validOnlinePayment = true;
            validOtherExpense = true;
            validExtraAmount = true;
            try {
                // Every numeric input follows this same rule. Double.parseDouble trims surrounding
                // whitespace and also accepts forms such as 1e3 or -5, so these pass as valid.
                if (((EditText) findViewById(ViewIds.startingReadingInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.startingReadingInput)).getText().toString().equals("")) {
                    this.startingReading = Double.parseDouble(((EditText) findViewById(ViewIds.startingReadingInput)).getText().toString());
                } else {
                    this.startingReading = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validStartingReading = false;
            }
            try {
                if (((EditText) findViewById(ViewIds.endingReadingInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.endingReadingInput)).getText().toString().equals("")) {
                    this.endingReading = Double.parseDouble(((EditText) findViewById(ViewIds.endingReadingInput)).getText().toString());
                } else {
                    this.endingReading = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validEndingReading = false;
            }
            try {
                if (((EditText) findViewById(ViewIds.dieselLitresInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselLitresInput)).getText().toString().equals("")) {
                    this.dieselLitres = Double.parseDouble(((EditText) findViewById(ViewIds.dieselLitresInput)).getText().toString());
                } else {
                    this.dieselLitres = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validDieselLitres = false;
            }
            try {
                if (((EditText) findViewById(ViewIds.dieselExpenseInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselExpenseInput)).getText().toString().equals("")) {
                    this.dieselExpense = Double.parseDouble(((EditText) findViewById(ViewIds.dieselExpenseInput)).getText().toString());
                } else {
                    this.dieselExpense = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validDieselExpense = false;
            }
            try {
                if (((EditText) findViewById(ViewIds.cashPaymentInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.cashPaymentInput)).getText().toString().equals("")) {
                    this.cashPayment = Double.parseDouble(((EditText) findViewById(ViewIds.cashPaymentInput)).getText().toString());
                } else {
                    this.cashPayment = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validCashPayment = false;
            }
            try {
                if (((EditText) findViewById(ViewIds.onlinePaymentInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.onlinePaymentInput)).getText().toString().equals("")) {
                    this.onlinePayment = Double.parseDouble(((EditText) findViewById(ViewIds.onlinePaymentInput)).getText().toString());
                } else {
                    this.onlinePayment = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validOnlinePayment = false;
            }
            try {
                if (((EditText) findViewById(ViewIds.otherExpenseInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.otherExpenseInput)).getText().toString().equals("")) {
                    this.otherExpense = Double.parseDouble(((EditText) findViewById(ViewIds.otherExpenseInput)).getText().toString());
                } else {
                    this.otherExpense = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validOtherExpense = false;
            }

            // Vehicle number, notes and trip details need no parsing and never block the save.
            this.vehicleNumber = ((EditText) findViewById(ViewIds.vehicleNumberInput)).getText().toString();
            this.notes = ((EditText) findViewById(ViewIds.notesInput)).getText().toString();
            this.tripDetails = String.valueOf(((TextInputEditText) findViewById(ViewIds.tripDetailsInput)).getText());
            try {
                // Extra amount follows the same parse rule but is left out of the empty-form test
                // below.
                if (((EditText) findViewById(ViewIds.extraAmountInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.extraAmountInput)).getText().toString().equals("")) {
                    this.extraAmount = Double.parseDouble(((EditText) findViewById(ViewIds.extraAmountInput)).getText().toString());
                } else {
                    this.extraAmount = 0.0;
                }
            } catch (NumberFormatException nfe) {
                this.validExtraAmount = false;
            }
            ((TextInputLayout) findViewById(R.id.lbl_extra_amount)).setError(validExtraAmount ? null : "Please enter valid number Ex: 149 or 149.5");
            // Date.valueOf throws IllegalArgumentException unless the text is yyyy-[m]m-[d]d. Its
            // toString pads month and day to two digits, so the split below always yields parts of
            // 4, 2 and 2 digits.
            Date date = Date.valueOf(this.currentDate);
            String sd = date.toString();
            // yyyy-MM-dd without the dashes, as a yyyyMMdd number
            Pattern p = Pattern.compile("-");
            // Joining year, month and day gives an eight-digit int that sorts in date order: year
            // Y, month 3, day 9 become Y * 10000 + 309.
            String formatDate = p.split(sd, 0)[0] +
                    p.split(sd, 0)[1] +
                    p.split(sd, 0)[2];
            int formatDateInt = Integer.parseInt(formatDate);

            // The form counts as empty when all seven of these are 0.0, whether blank or typed as
            // 0. Extra amount is not included, so an entry holding only an extra amount is still
            // rejected with this toast.
            if (startingReading == 0.0 &&
                    endingReading == 0.0 &&
                    dieselLitres == 0.0 &&
                    dieselExpense == 0.0 &&
                    cashPayment == 0.0 &&
                    onlinePayment == 0.0 &&
                    otherExpense == 0.0) {

                Toast t = Toast.makeText(this, "Please enter details",
                        Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else if (startingReading > endingReading) {
                ((TextInputLayout) findViewById(R.id.lbl_ending_reading)).setError("Starting reading must be less than ending reading.");
            } else {
                // The form is only saved when every numeric field parsed.
                if (validStartingReading
                        && validEndingReading
                        && validDieselLitres
                        && validDieselExpense
                        && validCashPayment
                        && validOnlinePayment
                        && validOtherExpense
                        && validExtraAmount) {

                    // The database is opened and closed around the single insert, as onCreate
                    // closes it once the vehicles are read.
                    this.database.open();
                    // selectedChipId is stored as the vehicle reference because onCreate gave each
                    // chip its vehicle's id.
                    this.database.insertExpense(startingReading, endingReading, vehicleNumber, notes, dieselLitres, dieselExpense, cashPayment, onlinePayment, otherExpense, currentDate, formatDateInt, this.selectedChipId, this.extraAmount, this.tripDetails);
                    this.database.close();

                    // FLAG_ACTIVITY_CLEAR_TOP brings back an ExpenseList already in the task and
                    // removes the activities above it, instead of stacking a new list; finish then
                    // drops this form.
                    Intent intent = new Intent(this, ExpenseList.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSetup().applyTheme(this);

        setTitle("Add Record");

        Intent intent = getIntent();

        setContentView(R.layout.activity_add_record);
        // The reveal runs only on a fresh start, not when restored from saved state, and only when
        // the caller passed both coordinates; otherwise the layout is shown at once.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_X") && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_Y")) {

            LinearLayout revealLayout = findViewById(ViewIds.revealLayout);
            // Kept hidden until startCircularReveal, so the full form is not drawn before the
            // animation.
            revealLayout.setVisibility(View.INVISIBLE);
            this.revealX = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
            this.revealY = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);
            ViewTreeObserver viewTreeObserver = findViewById(ViewIds.revealLayout).getViewTreeObserver();

            // Width and height are 0 before the first layout pass, so the reveal waits for it. The
            // listener removes itself so that later layouts do not replay the animation.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        startCircularReveal(revealX, revealY);
                        findViewById(ViewIds.revealLayout).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            findViewById(ViewIds.revealLayout).setVisibility(View.VISIBLE);
        }

        findViewById(ViewIds.backButton).setOnClickListener(view -> finish());

        ((ChipGroup) findViewById(ViewIds.chipGroup)).removeAllViews();
        this.database = new CabDatabase(this);

        // Opened once for every read in this method and closed after the hint check below.
        this.database.open();
        String[] vehicleNumbers = database.getVehicleNumbers();
        for (String currentVehicleNumber : vehicleNumbers) {
            Chip chip = new Chip(this);
            chip.setText(currentVehicleNumber);
            chip.setChipDrawable(ChipDrawable.createFromResource(this, R.xml.chip_resource));
            chip.setEnsureMinTouchTargetSize(false);
            // Using the vehicle id as the view id lets the checked chip's id be stored directly as
            // the record's vehicle.
            chip.setId(database.getVehicleIdByNumber(currentVehicleNumber));
            chip.setCheckable(true);

            List<Integer> colors = new ArrayList();

            for (int color: COLORS) {
                colors.add(color);
            }

            // ColorStateList takes the first state set that matches, so a checked chip gets the
            // plain colour and an enabled unchecked chip gets the blend.
            int[][] states = {{android.R.attr.state_checked}, {android.R.attr.state_enabled}};
            // A ratio of 0.5 mixes the two colours equally in each ARGB channel.
            int[] myList = {colors.get(0), ColorUtils.blendARGB(colors.get(0), getResources().getColor(R.color.colorPrimaryDark), (float) 0.5)};
            chip.setChipBackgroundColor(new ColorStateList(states, myList));

            chip.setTextColor(getResources().getColor(R.color.addColor));
            ((ChipGroup) findViewById(ViewIds.chipGroup)).addView(chip);
        }

        // Single selection is set before the first chip is checked, as setting it clears checks.
        ((ChipGroup) findViewById(ViewIds.chipGroup)).setSingleSelection(true);

        // With at least one vehicle, the first chip starts checked, so a record defaults to the
        // first vehicle.
        if(((ChipGroup) findViewById(ViewIds.chipGroup)).getChildCount() > 0) {
            ((ChipGroup) findViewById(ViewIds.chipGroup)).check(((ChipGroup) findViewById(ViewIds.chipGroup)).getChildAt(0).getId());
            selectedChipId = ((ChipGroup) findViewById(ViewIds.chipGroup)).getChildAt(0).getId();
        }

        ((ChipGroup) findViewById(ViewIds.chipGroup)).setOnCheckedChangeListener((chipGroup, i) -> {
            // The group reports -1 when no chip is checked; the last selected id is kept in that
            // case.
            if (i != -1) {
                Chip chip = (Chip) chipGroup.findViewById(i);
                selectedChipId = chip.getId();
            }
        });


        // The hint shows only when vehicles exist, using a second read of the same list before the
        // database is closed.
        if(this.database.getVehicleNumbers().length > 0) {
            ((TextView) findViewById(ViewIds.vehicleHint)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(ViewIds.vehicleHint)).setVisibility(View.GONE);
        }
        this.database.close();

        ((EditText) findViewById(ViewIds.startingReadingInput)).addTextChangedListener(new TextWatcher() {
            private TextInputLayout errorLayout = (TextInputLayout) findViewById(R.id.lbl_starting_reading);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String error = null;
                // The full current text is read from the view, not the changed part passed in, so
                // a valid edit inside invalid text still shows the error.
                if (((EditText) findViewById(ViewIds.startingReadingInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.startingReadingInput)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.startingReadingInput)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        error = "Please enter valid number Ex: 149 or 149.5";
                    }
                }
                errorLayout.setError(error);
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        ((EditText) findViewById(ViewIds.endingReadingInput)).addTextChangedListener(new TextWatcher() {
            // Only the format is checked here; the rule that the start reading must not exceed the
            // end reading is checked in onClick and shown on this same label.
            private TextInputLayout errorLayout = (TextInputLayout) findViewById(R.id.lbl_ending_reading);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String error = null;
                if (((EditText) findViewById(ViewIds.endingReadingInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.endingReadingInput)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.endingReadingInput)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        error = "Please enter valid number Ex: 149 or 149.5";
                    }
                }
                errorLayout.setError(error);
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        ((EditText) findViewById(ViewIds.dieselLitresInput)).addTextChangedListener(new TextWatcher() {
            // Litres get the format check only; a leading minus still parses, so no lower bound is
            // enforced here.
            private TextInputLayout errorLayout = (TextInputLayout) findViewById(R.id.lbl_diesel_litres);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String error = null;
                if (((EditText) findViewById(ViewIds.dieselLitresInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselLitresInput)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.dieselLitresInput)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        error = "Please enter valid number Ex: 149 or 149.5";
                    }
                }
                errorLayout.setError(error);
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        ((EditText) findViewById(ViewIds.dieselExpenseInput)).addTextChangedListener(new TextWatcher() {
            private TextInputLayout errorLayout = (TextInputLayout) findViewById(R.id.lbl_diesel_expense);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String error = null;
                if (((EditText) findViewById(ViewIds.dieselExpenseInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.dieselExpenseInput)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.dieselExpenseInput)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        error = "Please enter valid number Ex: 149 or 149.5";
                    }
                }
                errorLayout.setError(error);
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        ((EditText) findViewById(ViewIds.cashPaymentInput)).addTextChangedListener(new TextWatcher() {
            // Cash and online payments are checked on their own, and neither one is required.
            private TextInputLayout errorLayout = (TextInputLayout) findViewById(R.id.lbl_cash_payment);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String error = null;
                if (((EditText) findViewById(ViewIds.cashPaymentInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.cashPaymentInput)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.cashPaymentInput)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        error = "Please enter valid number Ex: 149 or 149.5";
                    }
                }
                errorLayout.setError(error);
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        ((EditText) findViewById(ViewIds.onlinePaymentInput)).addTextChangedListener(new TextWatcher() {
            private TextInputLayout errorLayout = (TextInputLayout) findViewById(R.id.lbl_online_payment);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String error = null;
                if (((EditText) findViewById(ViewIds.onlinePaymentInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.onlinePaymentInput)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.onlinePaymentInput)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        error = "Please enter valid number Ex: 149 or 149.5";
                    }
                }
                errorLayout.setError(error);
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        ((EditText) findViewById(ViewIds.otherExpenseInput)).addTextChangedListener(new TextWatcher() {
            // Other expense is part of the empty-form test in onClick, unlike extra amount, which
            // has no watcher and gets its message only on the add click.
            private TextInputLayout errorLayout = (TextInputLayout) findViewById(R.id.lbl_other_expense);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String error = null;
                if (((EditText) findViewById(ViewIds.otherExpenseInput)).getText().toString() != null && !((EditText) findViewById(ViewIds.otherExpenseInput)).getText().toString().equals("")) {
                    try {
                        Double.parseDouble(((EditText) findViewById(ViewIds.otherExpenseInput)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        error = "Please enter valid number Ex: 149 or 149.5";
                    }
                }
                errorLayout.setError(error);
            }

            @Override
            public void afterTextChanged(Editable edt) {
            }
        });

        // Must run before the add button gets its listener, because onClick parses currentDate,
        // which stays null until this call.
        initDefaultDate();

        ((AppCompatButton) findViewById(ViewIds.addRecordButton)).setOnClickListener(this);
    }
}
