// Replacement for the country picker library's dialog (com.ybs.countrypicker), written from the app's calls.
// Views are built in code: a search box over a list of "name (+code)" rows. It works shown as a dialog
// (show(...)) and added as a plain fragment into a container (then onCreateView's view fills the container).
package com.ybs.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;
    private final List<Country> shown = new ArrayList<>();

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext(), getTheme());
        dialog.setTitle(getArguments() != null ? getArguments().getString(ARG_TITLE) : null);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        EditText search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        root.addView(search, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        filter("", adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), adapter);
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            Country c = shown.get(position);
            if (listener != null) {
                listener.onSelectCountry(c.getName(), c.getCode(), c.getDialCode(), c.getFlag());
            }
        });
        return root;
    }

    /** Shows the countries whose name, code or dial code contains the query. */
    private void filter(String query, ArrayAdapter<String> adapter) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (Country c : Country.COUNTRIES) {
            if (q.isEmpty() || c.getName().toLowerCase(Locale.ROOT).contains(q)
                    || c.getCode().toLowerCase(Locale.ROOT).equals(q) || c.getDialCode().contains(q)) {
                shown.add(c);
                // Rows are text only, and the flag is only passed to the listener. The library's
                // rows also show each country's flag image.
                rows.add(c.getName() + " (" + c.getDialCode() + ")");
            }
        }
        adapter.clear();
        adapter.addAll(rows);
    }
}
