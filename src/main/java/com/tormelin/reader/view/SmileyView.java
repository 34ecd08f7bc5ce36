package com.tormelin.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The smiley panel under an input field: a grid of emoji whose tap inserts the smiley code
 * ("[e:1F600]", see Smileyhelper) at the cursor of the bound EditText. With the smiley function
 * on, the last cell deletes the character before the cursor.
 */
public class SmileyView extends GridView {
    private static final int FIRST = 0x1F600;
    private static final int COUNT = 80;
    private static final String DELETE = "\u232B";
    private EditText editText;
    private boolean showSmileyFunc = true;

    public SmileyView(Context context) {
        this(context, null);
    }

    public SmileyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(8);
        setGravity(Gravity.CENTER);
        fill();
        setOnItemClickListener((parent, view, position, id) -> {
            if (editText == null) {
                return;
            }
            String cell = (String) parent.getItemAtPosition(position);
            if (DELETE.equals(cell)) {
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                return;
            }
            String code = "[e:" + Integer.toHexString(cell.codePointAt(0)).toUpperCase() + "]";
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end), code);
        });
    }

    private void fill() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < COUNT; i++) {
            cells.add(new String(Character.toChars(FIRST + i)));
        }
        if (showSmileyFunc) {
            cells.add(DELETE);
        }
        setAdapter(new ArrayAdapter<String>(getContext(), 0, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(22);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setText(getItem(position));
                return view;
            }
        });
    }

    /** Binds the panel to the field it writes into. */
    public void setParam(EditText editText) {
        this.editText = editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /** Style 1 puts the panel on a light grey background; 0 leaves it transparent. */
    public void setStyle(int style) {
        setBackgroundColor(style == 1 ? Color.parseColor("#f5f5f5") : Color.TRANSPARENT);
    }

    /** Whether the panel shows its delete key besides the smileys. */
    public void setIsShowSmileyFunc(boolean show) {
        if (showSmileyFunc != show) {
            showSmileyFunc = show;
            fill();
        }
    }

    public void setShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
