// Stand-in for the SmileRating library (not served by a registry here): a row of five smiles,
// terrible (0) to great (4). A tap on a smile picks it; getSelectedSmile() is -1 before a choice.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private int selectedSmile = -1;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NAMES.length; i++) {
            final int smile = i;
            TextView face = new TextView(context);
            face.setText(NAMES[i]);
            face.setGravity(Gravity.CENTER);
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSmile = smile;
                    for (int j = 0; j < getChildCount(); j++) {
                        getChildAt(j).setSelected(j == smile);
                    }
                }
            });
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public int getSelectedSmile() {
        return selectedSmile;
    }
}
