/*
 * Shows a form for recording an Investigacao under one foco, fills it from an existing record for
 * editing, and lists that foco's records below it. onCreateView wires the widgets in setupComps
 * and starts GPS updates that write the current coordinates into the latitude and longitude
 * fields. It then loads a record through edita when id_investigacao is positive and builds the
 * list through criaLista. The area and quarteirão spinners show display texts, and valArea and
 * valQuarteirao hold the matching ids by position. salvaInvest copies the form into an
 * Investigacao, calls manipula, then clears the form with limpa and rebuilds the list.
 */
package com.cyvaro.entomob;

import Entidades.Area;
import Entidades.Foco;
import Entidades.Investigacao;
import Entidades.Quarteirao;

import Utilitarios.InvestAdapter;
import Utilitarios.MyToast;
import Utilitarios.Storage;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InvestigaFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link InvestigaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InvestigaFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_ID_FOCO = "id_foco";
    private static final String ARG_ID_INVESTIGACAO = "id_investigacao";

    /**
     * id_investigacao 0 means a new record. A positive value means the form edits that record and
     * salvaInvest passes it to Investigacao.
     */
    private int id_foco;
    private long id_investigacao;

    /**
     * Ids that line up by position with the display texts in the area and quarteirão spinners, so
     * the selected position picks the id.
     */
    List<String> valArea, valQuarteirao;
    /**
     * edita sets this to the record's quarteirão id. addItensOnQuarteirao preselects it once and
     * then clears it.
     */
    int id_quart;

    EditText txtAmostra, txtTubos, txtHoraIni, txtHoraFim, txtTempMin, txtTempMax,
             txtUmiMin, txtUmiMax;
    RadioGroup rgMetodo, rgLocal, rgAmbiente;
    RadioButton rbPuca, rbNasc, rbCdc, rbSolo, rbCopa, rbMargem, rbCampo,
                rbUrbano, rbMata;
    TextView txtLatitude, txtLongitude;
    Spinner spArea, spQuarteirao;

    Button btSalvaInvest, btVoltaInvest;
    private ListView lstInvest;
    /**
     * Investigation ids in the same order as the rows of lstInvest, replaced by every criaLista
     * call.
     */
    public List<String> lstIdInvestiga;

    private OnFragmentInteractionListener mListener;

    public InvestigaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id_foco Parameter 1.
     * @param id_investigacao Parameter 2.
     * @return A new instance of fragment InvestigaFragment.
     */
    public static InvestigaFragment newInstance(int id_foco, long id_investigacao) {
        InvestigaFragment fragment = new InvestigaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID_FOCO, id_foco);
        args.putLong(ARG_ID_INVESTIGACAO, id_investigacao);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments both ids stay 0, so the fragment opens in new-record mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id_foco = getArguments().getInt(ARG_ID_FOCO);
            id_investigacao = getArguments().getLong(ARG_ID_INVESTIGACAO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_investiga, container, false);
        // setupComps must run first: startGPS, edita and criaLista all write into the widgets it
        // looks up.
        setupComps(view);
        startGPS(view);
        // Only an existing record is loaded; for a new one setupComps has already filled the
        // spinners from the stored municipality.
        if (id_investigacao > 0) {
            edita();
        }
        criaLista();
        return view;
    }

    private void setupComps(View view) {
        txtAmostra = (EditText) view.findViewById(R.id.txtAmostra);
        txtTubos = (EditText) view.findViewById(R.id.txtTubos);
        txtHoraIni = (EditText) view.findViewById(R.id.txtHoraIni);
        txtHoraFim = (EditText) view.findViewById(R.id.txtHoraFim);
        txtTempMin = (EditText) view.findViewById(R.id.txtTempMin);
        txtTempMax = (EditText) view.findViewById(R.id.txtTempMax);
        txtUmiMin = (EditText) view.findViewById(R.id.txtUmiMin);
        txtUmiMax = (EditText) view.findViewById(R.id.txtUmiMax);
        txtLatitude = (TextView) view.findViewById(R.id.txtLatitude);
        txtLongitude = (TextView) view.findViewById(R.id.txtLongitude);

        rgMetodo = (RadioGroup) view.findViewById(R.id.rgMetodo);
        rbPuca = (RadioButton) view.findViewById(R.id.rbPuca);
        rbNasc = (RadioButton) view.findViewById(R.id.rbNasc);
        rbCdc = (RadioButton) view.findViewById(R.id.rbCdc);

        rgLocal = (RadioGroup) view.findViewById(R.id.rgLocal);
        rbSolo = (RadioButton) view.findViewById(R.id.rbSolo);
        rbCopa = (RadioButton) view.findViewById(R.id.rbCopa);

        rgAmbiente = (RadioGroup) view.findViewById(R.id.rgAmbiente);
        rbMargem = (RadioButton) view.findViewById(R.id.rbMargem);
        rbCampo = (RadioButton) view.findViewById(R.id.rbCampo);
        rbUrbano = (RadioButton) view.findViewById(R.id.rbUrbana);
        rbMata = (RadioButton) view.findViewById(R.id.rbMata);

        btSalvaInvest = (Button) view.findViewById(R.id.btSalvaInvest);
        btVoltaInvest = (Button) view.findViewById(R.id.btVoltaInvestiga);

        spArea = (Spinner) view.findViewById(R.id.sp_area);
        spQuarteirao = (Spinner) view.findViewById(R.id.sp_quarteirao);
        // For a new record the spinners are filled from the municipality in Storage. When editing,
        // edita fills the areas from the record's foco instead.
        if (id_investigacao == 0) {
            int id_municipio = Storage.recuperaI("id_municipio");
            addItensOnArea(id_municipio);
            addItensOnQuartFromMun(id_municipio);
        }
        spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position indexes valArea, so the quarteirão list is rebuilt for
                // that area's id whenever an area is selected.
                int id_area = Integer.valueOf(valArea.get(position));
                addItensOnQuarteirao(id_area);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        lstInvest = (ListView) view.findViewById(R.id.lstInvest);

        btSalvaInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvaInvest();
            }
        });
        btVoltaInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                FragmentTransaction transaction;
                Bundle args;

                // Returns to FocoFragment for the same foco and replaces this fragment in
                // content_frame.
                fragment = new FocoFragment();
                args = new Bundle();
                args.putLong("id_foco", id_foco);
                fragment.setArguments(args);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();
            }
        });
        lstInvest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes lstIdInvestiga, which criaLista built alongside the adapter
                // rows. edita then loads that record into the form, and a later save goes to that
                // id.
                id_investigacao = Integer.valueOf(lstIdInvestiga.get(i));
                edita();
            }
        });
    }

    private void addItensOnArea(int id_municipio) {
        Area area = new Area();
        List<String> fantAreas;
        // combo supplies the display texts, and idArea is read from the same object afterwards so
        // its ids match those texts by position.
        fantAreas = area.combo(id_municipio);

        valArea = area.idArea;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item,
                fantAreas);
        dataAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        spArea.setAdapter(dataAdapter);
    }

    private void addItensOnQuarteirao(int id_area) {
        Quarteirao quarteirao = new Quarteirao();
        List<String> fantQuarteiroes;
        fantQuarteiroes = quarteirao.combo(id_area);

        // Replaces valQuarteirao, so its ids keep matching the adapter just installed.
        valQuarteirao = quarteirao.idQuarteirao;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item,
                fantQuarteiroes);
        dataAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        spQuarteirao.setAdapter(dataAdapter);
        // A pending id from edita selects the record's quarteirão in the new list. Clearing it
        // keeps later area changes by the user from forcing that selection again.
        if (id_quart > 0) {
            spQuarteirao.setSelection(valQuarteirao.indexOf(String.valueOf(id_quart)));
            id_quart = 0;
        }
    }

    private void addItensOnQuartFromMun(int id_municipio) {
        Quarteirao quarteirao = new Quarteirao();
        List<String> fantQuarteiroes;
        // Loads quarteirões for the whole municipality rather than one area, so a new record has
        // choices before any area is chosen.
        fantQuarteiroes = quarteirao.comboByIdent(id_municipio);

        valQuarteirao = quarteirao.idQuarteirao;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item,
                fantQuarteiroes);
        dataAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        spQuarteirao.setAdapter(dataAdapter);
    }

    private void edita() {
        // Loads the stored record and takes its foco id, so the areas shown belong to that foco's
        // municipality.
        Investigacao investigacao = new Investigacao(id_foco, id_investigacao);
        id_foco = investigacao.getId_foco();
        // montando as áreas de acordo com o id_foco
        Foco foco = new Foco(id_foco);
        addItensOnArea(foco.getId_municipio());
        int id_area = investigacao.getId_area();
        // Turns the stored area id into a spinner position through valArea. Selecting it fires the
        // area listener, which loads that area's quarteirões.
        int pos_area = valArea.indexOf(String.valueOf(id_area));
        spArea.setSelection(pos_area);
        // Saved for addItensOnQuarteirao, which picks this quarteirão once the area's list is
        // loaded.
        id_quart = investigacao.getId_quarteirao();
        txtAmostra.setText(investigacao.getAmostra());
        txtTubos.setText(String.valueOf(investigacao.getTubos()));
        txtHoraIni.setText(investigacao.getHora_inicio());
        txtHoraFim.setText(investigacao.getHora_termino());
        txtTempMin.setText(investigacao.getTemp_min());
        txtTempMax.setText(investigacao.getTemp_max());
        txtUmiMin.setText(investigacao.getUr_min());
        txtUmiMax.setText(investigacao.getUr_max());
        txtLatitude.setText(investigacao.getLatitude());
        txtLongitude.setText(investigacao.getLongitude());

        // Codes are 1 to 3 for método, 4 to 5 for local and 6 to 9 for ambiente, the same ranges
        // salvaInvest produces from child positions. A code outside them leaves its group as it
        // was.
        switch (investigacao.getId_metodo()) {
            case 1:
                rgMetodo.check(rbPuca.getId());
                break;
            case 2:
                rgMetodo.check(rbNasc.getId());
                break;
            case 3:
                rgMetodo.check(rbCdc.getId());
                break;
        }
        switch (investigacao.getId_local()) {
            case 4:
                rgLocal.check(rbSolo.getId());
                break;
            case 5:
                rgLocal.check(rbCopa.getId());
                break;
        }
        switch (investigacao.getId_ambiente()) {
            case 6:
                rgAmbiente.check(rbMargem.getId());
                break;
            case 7:
                rgAmbiente.check(rbCampo.getId());
                break;
            case 8:
                rgAmbiente.check(rbUrbano.getId());
                break;
            case 9:
                rgAmbiente.check(rbMata.getId());
                break;
        }
    }

    private void salvaInvest() {
        // With id_investigacao 0 this builds a new record; otherwise it targets the one loaded by
        // edita.
        Investigacao investigacao = new Investigacao(id_foco, id_investigacao);
        investigacao.setAmostra(txtAmostra.getText().toString());
        // An empty or non-numeric tubos field is refused with a message, and nothing is saved.
        try {
            investigacao.setTubos(Integer.valueOf(txtTubos.getText().toString()));
        } catch (NumberFormatException e) {
            new MyToast(getActivity(), Toast.LENGTH_SHORT).show("Informe o número de tubos");
            return;
        }
        investigacao.setHora_inicio(txtHoraIni.getText().toString());
        investigacao.setHora_termino(txtHoraFim.getText().toString());
        investigacao.setTemp_min(txtTempMin.getText().toString());
        investigacao.setTemp_max(txtTempMax.getText().toString());
        investigacao.setUr_min(txtUmiMin.getText().toString());
        investigacao.setUr_max(txtUmiMax.getText().toString());
        // The stored code is the checked button's position in its group plus an offset: 1 for
        // método, 4 for local and 6 for ambiente. For example, the child at index 1 of rgMetodo
        // saves as 2, which edita shows as rbNasc, so child order must follow those codes. With
        // nothing checked, indexOfChild gives -1, so the codes become 0, 3 and 5, and edita
        // matches none of them.
        investigacao.setId_metodo(rgMetodo.indexOfChild(getActivity().findViewById(rgMetodo.getCheckedRadioButtonId())) + 1);
        investigacao.setId_local(rgLocal.indexOfChild(getActivity().findViewById(rgLocal.getCheckedRadioButtonId())) + 4);
        investigacao.setId_ambiente(rgAmbiente.indexOfChild(getActivity().findViewById(rgAmbiente.getCheckedRadioButtonId())) + 6);
        investigacao.setLatitude(txtLatitude.getText().toString());
        investigacao.setLongitude(txtLongitude.getText().toString());
        // Ids come from the lists parallel to each spinner, and the display texts are stored
        // beside them.
        investigacao.setId_area(Integer.valueOf(valArea.get(spArea.getSelectedItemPosition())));
        investigacao.setId_quarteirao(Integer.valueOf(valQuarteirao.get(spQuarteirao.getSelectedItemPosition())));
        investigacao.setFant_area(spArea.getSelectedItem().toString());
        investigacao.setFant_quart(spQuarteirao.getSelectedItem().toString());
        // limpa runs after saving so the next save starts a new record, and criaLista then shows
        // the saved row.
        investigacao.manipula();
        limpa();
        criaLista();
    }

    private void limpa() {
        // Advances the sample number, e.g. 12 becomes 13. A field that holds no integer is left
        // as it is. Coordinates, spinners and the list are kept.
        try {
            int amostra = Integer.valueOf(txtAmostra.getText().toString());
            txtAmostra.setText(String.valueOf(amostra + 1));
        } catch (NumberFormatException e) {
        }
        txtTubos.setText("");
        txtHoraIni.setText("");
        txtHoraFim.setText("");
        txtTempMin.setText("");
        txtTempMax.setText("");
        txtUmiMin.setText("");
        txtUmiMax.setText("");
        rgMetodo.clearCheck();
        rgLocal.clearCheck();
        rgAmbiente.clearCheck();
        // Resetting the id makes the next salvaInvest create a record instead of overwriting this
        // one.
        id_investigacao = 0;
    }

    private void criaLista() {
        // Id 0 here only selects the foco's list; lista supplies the rows and fills
        // lstIdInvestigacao for the click handler.
        Investigacao investigacao = new Investigacao(id_foco, 0);
        InvestAdapter adapter = new InvestAdapter(PrincipalActivity.entomoContext, R.layout.invest_adapter, investigacao.lista());
        lstInvest.setAdapter(adapter);
        // Sizes the list to its rows so every row shows without the ListView scrolling on its own.
        setListViewHeightBasedOnChildren(lstInvest);
        // copiando a lista de ids das investigações
        lstIdInvestiga =  investigacao.lstIdInvestigacao;
    }

    /**
     * Measures each row with an unspecified size and sums the heights, then adds a divider between
     * each pair of rows. For example, three rows of 100 px with 2 px dividers give 300 + 2 × 2 =
     * 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView myListView) {
        ListAdapter mAdapter = myListView.getAdapter();
        if (mAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A fresh view is built for each row, since no recycled view is passed in.
            View mView = mAdapter.getView(i, null, myListView);
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (mAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        myListView.requestLayout();
    }

    /**
     * Forwards a Uri to the host activity while it is attached; onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Request code passed to requestPermissions.
     */
    int MY_PERMISSIONS_REQUEST_GPS;
    /** Registered by startGPS while the view exists; onDestroyView removes it. */
    LocationManager lm;
    /**
     * Stays null when GPS is off at start, so onDestroyView then has nothing to remove.
     */
    LocationListener listener;
    public void startGPS(View view) {
        Context context = getActivity();
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // With the GPS provider off, only the location settings screen opens and no listener is
        // created.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        else {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateView(location, view);
                }
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }
                @Override
                public void onProviderEnabled(String s) {
                }
                @Override
                public void onProviderDisabled(String s) {
                }
            };
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // GPS fixes need the fine location permission. It is requested when no rationale
                // is to be shown, and onRequestPermissionsResult starts the updates once granted.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_GPS);
                }
            } else {
                // A minimum time and distance of 0 asks for every fix, and each one rewrites the
                // coordinate fields.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the first result is granted, startGPS runs again on the current view and, now that
        // the permission is held, registers for updates.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGPS(getView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates so fixes no longer write into the widgets of a destroyed view.
        if (listener != null) {
            lm.removeUpdates(listener);
        }
    }

    public void updateView(Location localizacao, View view) {
        // Boxed so toString gives the text stored in the fields, for example -23.5 becomes
        // "-23.5". salvaInvest later reads those texts back.
        Double lat = localizacao.getLatitude();
        Double longit = localizacao.getLongitude();
        txtLatitude.setText(lat.toString());
        txtLongitude.setText(longit.toString());
    }
}
