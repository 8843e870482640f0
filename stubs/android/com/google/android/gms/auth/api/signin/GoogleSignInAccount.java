// Stand-in for Google Sign-In: the account picker is the sign-in service's own screen and is not
// rebuilt here. A run or a test plays it: it answers the sign-in intent with a result Intent that
// carries the picked account in the EXTRA_* extras below (EXTRA_EMAIL is required).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInAccount implements Parcelable {

    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EXTRA_EMAIL";
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.EXTRA_GIVEN_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.EXTRA_FAMILY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.EXTRA_PHOTO_URL";

    private final String email;
    private final String givenName;
    private final String familyName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String givenName, String familyName, String photoUrl) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    static GoogleSignInAccount fromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_EMAIL) == null) {
            return null;
        }
        return new GoogleSignInAccount(intent.getStringExtra(EXTRA_EMAIL), intent.getStringExtra(EXTRA_GIVEN_NAME),
                intent.getStringExtra(EXTRA_FAMILY_NAME), intent.getStringExtra(EXTRA_PHOTO_URL));
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
        out.writeString(givenName);
        out.writeString(familyName);
        out.writeString(photoUrl);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
