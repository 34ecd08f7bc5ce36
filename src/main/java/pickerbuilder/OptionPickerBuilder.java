/*
 * Holds an option picker's settings in mutable fields set through chained setters, each returning
 * this. build hands the builder itself to OptionPickerView, which reads the settings through the
 * getters and reports the confirmed choice to the listener. Unset texts stay null. Only
 * contentTextSize and itemTextColor start with non-zero values.
 */
package pickerbuilder;

import android.content.Context;
import android.graphics.Color;

import com.tormelin.commonlib.picker.view.OptionPickerView;

import pickerlistener.OptionSelectListener;

/**
 * Collects the texts and colours of an option picker dialog; build() makes the picker, which
 * reads them through the getters and reports the choice to the listener. A colour left unset is 0
 * (the picker then keeps its own).
 */
public class OptionPickerBuilder {
    /**
     * Context and listener are fixed at construction; every other setting can change until build.
     */
    private final Context context;
    private final OptionSelectListener listener;
    private String titleText;
    private String submitText;
    /**
     * Used unless setContentTextSize is called.
     */
    private int contentTextSize = 18;
    private int outsideColor;
    private int titleBgColor;
    private int bgColor;
    private int dividerColor;
    private int submitColor;
    private int cancelColor;
    private int titleColor;
    private int panelColor;
    /**
     * Starts as Color.BLACK rather than 0, so getItemTextColor returns black unless another colour
     * is set.
     */
    private int itemTextColor = Color.BLACK;

    public OptionPickerBuilder(Context context, OptionSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionPickerBuilder setTitleText(String text) {
        titleText = text;
        return this;
    }

    public OptionPickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    /** Text size (sp) of the options. */
    public OptionPickerBuilder setContentTextSize(int size) {
        // No range check; the size is stored and handed on unchanged.
        contentTextSize = size;
        return this;
    }

    /** Colour of the dimmed area around the picker. */
    public OptionPickerBuilder setOutsideColor(int color) {
        outsideColor = color;
        return this;
    }

    public OptionPickerBuilder setTitleBgColor(int color) {
        titleBgColor = color;
        return this;
    }

    public OptionPickerBuilder setBgColor(int color) {
        bgColor = color;
        return this;
    }

    public OptionPickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public OptionPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public OptionPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public OptionPickerBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    /** Colour of the option wheel's panel. */
    public OptionPickerBuilder setPanelColor(int color) {
        panelColor = color;
        return this;
    }

    public OptionPickerBuilder setItemTextColor(int color) {
        itemTextColor = color;
        return this;
    }

    public OptionPickerView build() {
        // Each call constructs a new OptionPickerView, passing this builder.
        return new OptionPickerView(context, this);
    }

    public OptionSelectListener getListener() {
        // May be null; the constructor does not check it.
        return listener;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getSubmitText() {
        return submitText;
    }

    public int getContentTextSize() {
        return contentTextSize;
    }

    public int getOutsideColor() {
        return outsideColor;
    }

    public int getTitleBgColor() {
        return titleBgColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getSubmitColor() {
        return submitColor;
    }

    public int getCancelColor() {
        return cancelColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getPanelColor() {
        return panelColor;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }
}
