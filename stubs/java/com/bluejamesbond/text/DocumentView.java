/*
 * Stand-in for com.bluejamesbond:textjustify-android's DocumentView, which no registry here
 * serves: a TextView that justifies its text, with the members this app calls.
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class DocumentView extends TextView {

    private final DocumentLayoutParams params = new DocumentLayoutParams();

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public DocumentLayoutParams getDocumentLayoutParams() {
        return params;
    }

    public class DocumentLayoutParams {
        public void setTextColor(int color) {
            DocumentView.this.setTextColor(color);
        }

        public void setTextSize(int unit, float size) {
            DocumentView.this.setTextSize(unit, size);
        }
    }
}
