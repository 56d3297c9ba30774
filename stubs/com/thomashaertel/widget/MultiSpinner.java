// Stand-in for com.thomashaertel.widget.MultiSpinner: a spinner-like text that opens a multi-choice list of its adapter's items.
package com.thomashaertel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

public class MultiSpinner extends TextView {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private ArrayAdapter<String> adapter;
    private boolean[] selected;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showChoices());
    }

    /** Lists the adapter's items; with selectAll every item starts checked. */
    public void setAdapter(ArrayAdapter<String> adapter, boolean selectAll, MultiSpinnerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        selected = new boolean[adapter.getCount()];
        Arrays.fill(selected, selectAll);
        showSelection();
    }

    /** OK keeps the checked items and reports them; Cancel keeps the previous choice. */
    private void showChoices() {
        final boolean[] checked = selected.clone();
        CharSequence[] items = new CharSequence[checked.length];
        for (int i = 0; i < items.length; i++) items[i] = adapter.getItem(i);
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    selected = checked;
                    showSelection();
                    if (listener != null) listener.onItemsSelected(selected);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Shows the checked items, comma separated. */
    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (!selected[i]) continue;
            if (text.length() > 0) text.append(", ");
            text.append(adapter.getItem(i));
        }
        setText(text);
    }
}
