// Stand-in for the Google API client's Android account credential: signs each request with a
// bearer token naming the selected account.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public final class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        if (scopes.isEmpty()) {
            throw new IllegalArgumentException("No OAuth2 scope");
        }
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        if (selectedAccount == null) {
            throw new IOException("No account selected");
        }
        // The library sends a fetched OAuth2 access token here; this stub sends the account name
        // and ignores the context and scopes.
        request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
    }
}
