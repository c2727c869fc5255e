// Stand-in for com.pchmn.materialchips.ChipView, which no reachable registry serves: a chip
// showing a label and a delete icon. Java, since the app calls both setLabel(...) and .label.
package com.pchmn.materialchips;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChipView extends LinearLayout {
    private final TextView label;
    private final ImageView delete;

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(8, 2, 2, 2);
        setBackgroundColor(0xFFE1BEE7);
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(label);
        addView(delete, 24, 24);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public String getLabel() {
        return label.getText().toString();
    }

    public void setOnDeleteClicked(View.OnClickListener listener) {
        delete.setOnClickListener(listener);
    }
}
