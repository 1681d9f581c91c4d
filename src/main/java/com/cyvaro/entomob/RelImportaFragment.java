/*
 * Shows the import report in a single padded TextView built in code, with no layout file.
 */
package com.cyvaro.entomob;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the import report passed in the "resultado" argument.
 */
public class RelImportaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvResultado = new TextView(getActivity());
        tvResultado.setPadding(16, 16, 16, 16);
        // Expects the "resultado" argument; string concatenation prints a null result as the word
        // null.
        tvResultado.setText("Importados:\n" + getArguments().getString("resultado"));
        return tvResultado;
    }
}
