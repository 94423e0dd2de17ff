// Stand-in for Google Sign-In: the signed-in account and its scopes are kept in the app's own
// SharedPreferences file "google_sign_in".
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SCOPES = "scopes";

    private GoogleSignIn() {
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String name = store.getString("account", null);
        if (name == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : store.getStringSet("scopes", Collections.emptySet())) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(name, scopes);
    }

    /**
     * The activity is ignored here; the library's client uses it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads the account name and granted scopes from a sign-in result and keeps them as the last
     * signed-in account. Fails when the result names no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account in the sign-in result")));
        }
        List<String> uris = data.getStringArrayListExtra(EXTRA_SCOPES);
        Set<String> granted = uris == null ? new HashSet<>() : new HashSet<>(uris);
        // The result carries no Context, so the account goes to the running application's store.
        store(ActivityThread.currentApplication()).edit()
                .putString("account", name)
                .putStringSet("scopes", granted)
                .commit();
        return Tasks.forResult(getLastSignedInAccount(ActivityThread.currentApplication()));
    }
}
