// Stand-in for Google Sign-In's button: a plain button with the sign-in label; SIZE_WIDE gives the
// long label.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_STANDARD);
    }

    public void setSize(int buttonSize) {
        setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }
}
