/*
 * Edits the SINAN notifications of one foco. The foco and notification ids arrive as arguments,
 * and a nonzero notification id loads that row into the three fields. Saving writes through
 * Sinan.manipula and then clears the form for a new entry. The list is rebuilt after each save, so
 * lstIdSinan stays aligned with the rows shown.
 */
package com.cyvaro.entomob;

import Entidades.Sinan;

import Utilitarios.SinanAdapter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

/**
 * SINAN notifications of one foco: number, latitude and longitude are typed in and saved, the list
 * below shows them, and a tap on a row loads it for editing.
 */
public class SinanFragment extends Fragment {
    private int id_foco;
    /**
     * 0 means the next save creates a notification; any other value means it updates that one.
     */
    private long id_sinan;

    EditText txtNumero, txtLatitude, txtLongitude;
    Button btSalvaSinan, btVoltaSinan;
    private ListView lstSinan;
    /**
     * Ids of the listed notifications, index for index with the list's rows, taken from the same
     * Sinan that produced the adapter's data.
     */
    public List<String> lstIdSinan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id_foco = getArguments().getInt("id_foco");
            id_sinan = getArguments().getLong("id_sinan");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sinan, container, false);
        txtNumero = (EditText) view.findViewById(R.id.txtNumero);
        txtLatitude = (EditText) view.findViewById(R.id.txtLatSinan);
        txtLongitude = (EditText) view.findViewById(R.id.txtLongSinan);
        btSalvaSinan = (Button) view.findViewById(R.id.btSalvaSinan);
        btVoltaSinan = (Button) view.findViewById(R.id.btVoltaSinan);
        lstSinan = (ListView) view.findViewById(R.id.lstSinan);

        btSalvaSinan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvaSinan();
            }
        });
        btVoltaSinan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reopens the foco screen with this foco's id, so the foco shows again for
                // editing.
                Fragment fragment = new FocoFragment();
                Bundle args = new Bundle();
                args.putLong("id_foco", id_foco);
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        });
        lstSinan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to lstIdSinan.get(i) because both come from the same lista call in
                // criaLista.
                id_sinan = Long.valueOf(lstIdSinan.get(i));
                edita();
            }
        });
        // Loaded before criaLista because edita replaces id_foco with the loaded row's foco, and
        // the list must be built for that foco.
        if (id_sinan > 0) {
            edita();
        }
        criaLista();
        return view;
    }

    private void edita() {
        Sinan sinan = new Sinan(id_foco, id_sinan);
        id_foco = sinan.getId_foco();
        txtNumero.setText(sinan.getNumero());
        txtLatitude.setText(sinan.getLatitude());
        txtLongitude.setText(sinan.getLongitude());
    }

    private void salvaSinan() {
        Sinan sinan = new Sinan(id_foco, id_sinan);
        sinan.setNumero(txtNumero.getText().toString());
        sinan.setLatitude(txtLatitude.getText().toString());
        sinan.setLongitude(txtLongitude.getText().toString());
        // On a failed save the typed values stay in place for another try.
        if (sinan.manipula()) {
            // the next save is a new notification
            id_sinan = 0;
            txtNumero.setText("");
            txtLatitude.setText("");
            txtLongitude.setText("");
            criaLista();
        }
    }

    private void criaLista() {
        // Id 0 here only lists the foco's notifications; it doesn't touch id_sinan.
        Sinan sinan = new Sinan(id_foco, 0);
        lstSinan.setAdapter(new SinanAdapter(getActivity(), R.layout.invest_adapter, sinan.lista()));
        lstIdSinan = sinan.lstIdSinan;
    }
}
