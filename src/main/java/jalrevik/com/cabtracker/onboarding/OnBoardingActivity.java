/*
 * Chooses, on each resume, which onboarding cards to show and leaves for ExpenseList once
 * onboarding is no longer pending. onCreate must run first: it creates WelcomePrefs, opens
 * CabDatabase (held until onDestroy) and sets the layout. onResume calls updateScreen, which picks
 * the card set from the first-launch flag, wires the buttons and, while onboarding is pending,
 * clears that flag. The next resume therefore shows the new-user cards. The redirect check runs
 * after updateScreen, so views are wired even when the activity is about to finish.
 */
package jalrevik.com.cabtracker.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import kotlin.jvm.internal.Intrinsics;

import jalrevik.com.cabtracker.BaseActivity;
import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.ExpenseList;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.googlebackup.BackupActivity;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;
import jalrevik.com.cabtracker.vehicle.AddVehicleActivity;

public final class OnBoardingActivity extends BaseActivity {
    /**
     * Opened in onCreate and closed in onDestroy, so the database stays open for the activity's
     * whole lifetime.
     */
    private CabDatabase databaseHelper;
    /**
     * Set in onCreate; every read below checks for null and throws Kotlin's uninitialized-property
     * exception, so nothing may touch it before onCreate.
     */
    private WelcomePrefs prefManager;

    /**
     * When isFirstTimeLaunch is true it shows only the returning-user card, otherwise the new-user
     * and add-vehicle cards. The backup-settings and start-fresh buttons get listeners only while
     * onboarding is pending, and only then is the first-launch flag cleared.
     */
    private final void updateScreen() {
        WelcomePrefs welcomePrefs = this.prefManager;
        if (welcomePrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
            throw null;
        } else if (welcomePrefs.isFirstTimeLaunch()) {
            showReturningUserCards();
        } else {
            showNewUserCards();
        }
        ((MaterialCardView) findViewById(ViewIds.addVehicleCard)).setOnClickListener(view -> onAddVehicleClicked(this, view));
        ((MaterialButton) findViewById(ViewIds.backupButton)).setOnClickListener(view -> onBackupClicked(this, view));
        WelcomePrefs welcomePrefs2 = this.prefManager;
        if (welcomePrefs2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
            throw null;
        } else if (welcomePrefs2.isOnboardingPending()) {
            ((MaterialButton) findViewById(ViewIds.backupSettingsButton)).setOnClickListener(view -> onOpenBackupClicked(this, view));
            ((MaterialButton) findViewById(ViewIds.startFreshButton)).setOnClickListener(view -> onStartFreshClicked(this, view));
            WelcomePrefs welcomePrefs3 = this.prefManager;
            if (welcomePrefs3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                throw null;
            } else if (welcomePrefs3.isFirstTimeLaunch()) {
                WelcomePrefs welcomePrefs4 = this.prefManager;
                if (welcomePrefs4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                    throw null;
                }
                // Clearing the flag changes the next resume, for example after returning from
                // BackupActivity, so that it takes the new-user branch.
                welcomePrefs4.setFirstTimeLaunch(false);
            }
        }
    }

    private static final void onAddVehicleClicked(OnBoardingActivity onBoardingActivity, View view) {
        Intrinsics.checkNotNullParameter(onBoardingActivity, "this$0");
        onBoardingActivity.startActivity(new Intent(onBoardingActivity, AddVehicleActivity.class));
    }

    /**
     * Sets calling_for_backup to true, which is what separates this launch of BackupActivity from
     * the one in onOpenBackupClicked.
     */
    private static final void onBackupClicked(OnBoardingActivity onBoardingActivity, View view) {
        Intrinsics.checkNotNullParameter(onBoardingActivity, "this$0");
        Intent intent = new Intent(onBoardingActivity, BackupActivity.class);
        intent.putExtra("calling_for_backup", true);
        onBoardingActivity.startActivity(intent);
    }

    /**
     * Starts BackupActivity without the calling_for_backup extra.
     */
    private static final void onOpenBackupClicked(OnBoardingActivity onBoardingActivity, View view) {
        Intrinsics.checkNotNullParameter(onBoardingActivity, "this$0");
        onBoardingActivity.startActivity(new Intent(onBoardingActivity, BackupActivity.class));
    }

    /**
     * Only swaps the visible cards and changes no preference, so the next resume recomputes the
     * cards from the stored flags.
     */
    private static final void onStartFreshClicked(OnBoardingActivity onBoardingActivity, View view) {
        Intrinsics.checkNotNullParameter(onBoardingActivity, "this$0");
        onBoardingActivity.showNewUserCards();
    }

    /**
     * Exactly one of the two card groups is visible at a time; this method and showNewUserCards
     * set all three cards so that no mixed state remains.
     */
    private final void showReturningUserCards() {
        ((MaterialCardView) findViewById(ViewIds.returningUserCard)).setVisibility(View.VISIBLE);
        ((MaterialCardView) findViewById(ViewIds.newUserCard)).setVisibility(View.GONE);
        ((MaterialCardView) findViewById(ViewIds.addVehicleCard)).setVisibility(View.GONE);
    }

    private final void showNewUserCards() {
        ((MaterialCardView) findViewById(ViewIds.returningUserCard)).setVisibility(View.GONE);
        ((MaterialCardView) findViewById(ViewIds.newUserCard)).setVisibility(View.VISIBLE);
        ((MaterialCardView) findViewById(ViewIds.addVehicleCard)).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.prefManager = new WelcomePrefs(this);
        CabDatabase cabDatabase = new CabDatabase(this);
        this.databaseHelper = cabDatabase;
        Intrinsics.checkNotNull(cabDatabase);
        // Opened here and matched by close in onDestroy.
        cabDatabase.open();
        setContentView(R.layout.activity_on_borading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the redirect check, so the first-launch flag may already be cleared when the
        // activity finishes below.
        updateScreen();
        WelcomePrefs welcomePrefs = this.prefManager;
        if (welcomePrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefManager");
            throw null;
        } else if (!welcomePrefs.isOnboardingPending()) {
            // onboarding already done: go straight to the expense list
            startActivity(new Intent(this, ExpenseList.class));
            // Finishing removes this screen from the back stack, so going back from ExpenseList
            // does not return to onboarding.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // databaseHelper is always set in onCreate, so it is non-null here.
        databaseHelper.close();
        super.onDestroy();
    }
}
