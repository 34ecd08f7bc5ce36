/*
 * Builds a title-less dialog pinned to the screen bottom, with a bar holding a title and a submit
 * text above a single NumberPicker column, coloured from the builder's non-zero colours. setPicker
 * fills the column with the string forms of a list, setSelectOptions moves the wheel within its
 * range, and show displays the dialog. Tapping submit dismisses the dialog and passes the wheel's
 * value to the builder's listener, as the first index with -1 for the other two.
 */
package com.tormelin.commonlib.picker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import pickerbuilder.OptionPickerBuilder;
import pickerlistener.OptionSelectListener;

/**
 * A bottom dialog to pick one option from a list, styled by its OptionPickerBuilder. Confirming
 * reports the picked index (unused columns as -1) to the builder's listener.
 */
public class OptionPickerView {
    private final Dialog dialog;
    private final NumberPicker picker;
    private final OptionSelectListener listener;

    public OptionPickerView(Context context, OptionPickerBuilder builder) {
        // Read once here, and the submit callback uses this copy; when it is null, confirming only
        // closes the dialog.
        this.listener = builder.getListener();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // A colour of 0 counts as not set, so the view keeps its default; the other builder
        // colours below follow the same rule.
        if (builder.getBgColor() != 0) {
            root.setBackgroundColor(builder.getBgColor());
        }
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, e.g. 36 px at density 3.0, used on all four sides of the bar.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        bar.setPadding(pad, pad, pad, pad);
        if (builder.getTitleBgColor() != 0) {
            bar.setBackgroundColor(builder.getTitleBgColor());
        }
        TextView title = new TextView(context);
        title.setText(builder.getTitleText());
        if (builder.getTitleColor() != 0) {
            title.setTextColor(builder.getTitleColor());
        }
        TextView submit = new TextView(context);
        submit.setText(builder.getSubmitText());
        if (builder.getSubmitColor() != 0) {
            submit.setTextColor(builder.getSubmitColor());
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionSelected(picker.getValue(), -1, -1, v);
                }
            }
        });
        // Zero width with weight 1 lets the title take the bar's spare width, which pushes the
        // submit text to the right end.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        picker = new NumberPicker(context);
        // Keeps the wheel's inner text field from taking focus, so tapping the wheel does not open
        // the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (builder.getOutsideColor() != 0) {
                window.setDimAmount(0f);
                window.getDecorView().setBackground(new ColorDrawable(builder.getPanelColor()));
            }
        }
    }

    /** The options of the first column; further columns are not used by this picker. */
    public <T> void setPicker(List<T> options1, List<?> options2, List<?> options3) {
        String[] labels = new String[options1 == null ? 0 : options1.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options1.get(i));
        }
        // Labels are dropped before the range changes, so a range larger than the old labels array
        // is never read through it. With an empty or null list, the range is 0..0 and no labels
        // are set.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, labels.length - 1));
        if (labels.length > 0) {
            picker.setDisplayedValues(labels);
        }
    }

    public void setSelectOptions(int option1) {
        // Clamps to the current range, e.g. 7 with range 0..4 selects 4 and -2 selects 0, so call
        // it after setPicker.
        picker.setValue(Math.max(picker.getMinValue(), Math.min(option1, picker.getMaxValue())));
    }

    public void show() {
        dialog.show();
    }
}
