package jalrevik.com.cabtracker.needHelp;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.c_2;
import androidx.fragment.app.n;

import e.n.b.d_2;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class NeedHelpActivity extends c_2 {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new AppSetup().applyTheme(this);
        // On API levels below 17 nothing is inflated, so the activity shows an empty window with
        // no help content.
        if (Build.VERSION.SDK_INT >= 17) {
            setContentView(R.layout.need_help_layout);
            a_2 actionBar = I();
            d_2.c(actionBar);
            actionBar.u(R.string.help);
            a_2 actionBar2 = I();
            d_2.c(actionBar2);
            actionBar2.r(true);
            a_2 actionBar3 = I();
            d_2.c(actionBar3);
            actionBar3.s(true);
            // The help fragment replaces whatever is in content_frame and is committed right away,
            // which is only valid before state is saved.
            n transaction = y().a();
            transaction.k(R.id.content_frame, new HelpFragment());
            transaction.e();
        }
    }
}
