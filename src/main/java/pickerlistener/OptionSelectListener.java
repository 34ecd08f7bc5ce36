package pickerlistener;

import android.view.View;

/** Told the options picked (one index per column; -1 for an unused column) when the user confirms. */
public interface OptionSelectListener {
    void onOptionSelected(int options1, int options2, int options3, View v);
}
