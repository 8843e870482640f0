// Stand-in for Google Sign-In: reads the account picker's result (see GoogleSignInAccount for its
// extras) and remembers the last signed-in account in its own SharedPreferences until signOut().
// A result without an account gives a failed task whose getResult(ApiException.class) throws an
// ApiException with status 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin.standin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "No account was picked.")));
        }
        prefs(currentApplication()).edit()
                .putString(GoogleSignInAccount.EXTRA_EMAIL, account.getEmail())
                .putString(GoogleSignInAccount.EXTRA_GIVEN_NAME, account.getGivenName())
                .putString(GoogleSignInAccount.EXTRA_FAMILY_NAME, account.getFamilyName())
                .putString(GoogleSignInAccount.EXTRA_PHOTO_URL,
                        account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString())
                .commit();
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context.getApplicationContext());
        String email = prefs.getString(GoogleSignInAccount.EXTRA_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString(GoogleSignInAccount.EXTRA_GIVEN_NAME, null),
                prefs.getString(GoogleSignInAccount.EXTRA_FAMILY_NAME, null),
                prefs.getString(GoogleSignInAccount.EXTRA_PHOTO_URL, null));
    }

    // The result Intent brings no Context, so the app's own is read from the platform.
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
