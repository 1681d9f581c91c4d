/*
 * Form for creating or editing one focus record, keyed by the id_foco argument. onCreateView
 * builds the widgets and fills both spinners from Auxiliar lists, then loads the stored record
 * into them when the id is above zero. That order matters because edita looks up positions in the
 * id lists the spinners were filled from. salva copies the form into a Foco and remembers the
 * agent and municipality in Storage. Once manipula succeeds, it keeps the record's id and enables
 * the buttons that open the Sinan and investigation screens for that record.
 */
package com.cyvaro.entomob;

import Entidades.Auxiliar;
import Entidades.Foco;

import Utilitarios.Storage;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FocoFragment extends Fragment {
    /**
     * Argument key read in onCreate; newInstance is the way to set it.
     */
    private static final String ARG_ID_FOCO = "id_foco";

    /**
     * Zero while no record exists yet; salva replaces it with the saved record's id, so later
     * saves and the child screens use that record.
     */
    private long id_foco;
    private DatePickerDialog dpData;
    /**
     * yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the device language.
     */
    private SimpleDateFormat dateFormatter;
    EditText txtData, txtEndereco, txtEndCompl, txtAgente;
    Spinner spMunicipio, spMotivo;
    RadioGroup rgExecucao, rgZona;
    RadioButton rbEstado, rbMunicipio;
    RadioButton rbUrbana, rbPeriUrbana, rbRural, rbSilvestre;
    Button btSalva, btSinan, btColeta;

    /**
     * Record ids kept parallel to the spinner entries: position i in a spinner corresponds to the
     * id at index i here.
     */
    List<String> valMunicipio, valMotivo;

    private OnFragmentInteractionListener mListener;

    /**
     * Tapping the date field opens the picker built in setDateTimeField, because the field itself
     * takes no typed input.
     */
    View.OnClickListener onMudaData = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dpData.show();
        }

    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FocoFragment.
     */
    public static FocoFragment newInstance(long id_foco) {
        FocoFragment fragment = new FocoFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_FOCO, id_foco);
        fragment.setArguments(args);
        return fragment;
    }

    public FocoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments id_foco stays 0 and the form opens empty.
            id_foco = getArguments().getLong(ARG_ID_FOCO);
        }
    }

    /**
     * Must run after setup_comps, which creates the views and fills valMunicipio and valMotivo.
     */
    private void edita(){
        Foco foco = new Foco(id_foco);
        txtData.setText(foco.getDt_cadastro());
        txtEndereco.setText(foco.getEndereco());
        txtEndCompl.setText(foco.getEnd_compl());
        // indexOf gives -1 when the stored id is not among the spinner's ids.
        spMunicipio.setSelection(valMunicipio.indexOf(String.valueOf(foco.getId_municipio())));
        spMotivo.setSelection(valMotivo.indexOf(String.valueOf(foco.getId_motivo())));
        // 1 checks rbEstado and 2 checks rbMunicipio; any other value leaves the group as the
        // layout set it.
        switch (foco.getId_execucao()){
            case 1:
                rgExecucao.check(rbEstado.getId());
                break;
            case 2:
                rgExecucao.check(rbMunicipio.getId());
                break;
        }
        // 1, 2 and 3 check rbUrbana, rbPeriUrbana and rbRural; every other value, including 0,
        // checks rbSilvestre.
        switch (foco.getId_zona()){
            case 1:
                rgZona.check(rbUrbana.getId());
                break;
            case 2:
                rgZona.check(rbPeriUrbana.getId());
                break;
            case 3:
                rgZona.check(rbRural.getId());
                break;
            default:
                rgZona.check(rbSilvestre.getId());
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_foco, container, false);
        setup_comps(v);
        // The Sinan and sample buttons need a saved record, so for a new one they stay disabled
        // until salva succeeds.
        if (id_foco > 0){
            edita();
            btSinan.setEnabled(true);
            btColeta.setEnabled(true);
        }else{
            btSinan.setEnabled(false);
            btColeta.setEnabled(false);
        }
        return v;
    }

    private void setup_comps(View v) {
        txtData = (EditText) v.findViewById(R.id.etData);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // TYPE_NULL keeps the soft keyboard from opening, so dates come only from the picker.
        txtData.setInputType(InputType.TYPE_NULL);
        // New records default to today's date from Storage; edita overwrites it for an existing
        // record.
        txtData.setText(Storage.dataAtual());
        txtEndereco = (EditText) v.findViewById(R.id.txtLpi);
        txtEndCompl = (EditText) v.findViewById(R.id.txtLpi_compl);
        txtAgente = (EditText) v.findViewById(R.id.txtAgente);
        // Prefills the agent last saved by salva.
        txtAgente.setText(Storage.recupera("agente"));
        rgExecucao = (RadioGroup) v.findViewById(R.id.rgExecucao);
        rbEstado = (RadioButton) v.findViewById(R.id.rbEstado);
        rbMunicipio = (RadioButton) v.findViewById(R.id.rbMunicipio);
        rgZona = (RadioGroup) v.findViewById(R.id.rgZona);
        rbUrbana = (RadioButton) v.findViewById(R.id.rbUrbana);
        rbPeriUrbana = (RadioButton) v.findViewById(R.id.rbPeriUrbana);
        rbRural = (RadioButton) v.findViewById(R.id.rbRural);
        rbSilvestre = (RadioButton) v.findViewById(R.id.rbSilvestre);
        spMunicipio = (Spinner) v.findViewById(R.id.spMunicipio);
        spMotivo = (Spinner) v.findViewById(R.id.spMotivo);

        btSalva = (Button) v.findViewById(R.id.btSalvaFoco);
        btSinan = (Button) v.findViewById(R.id.btSinan);
        btColeta = (Button) v.findViewById(R.id.btColeta);
        btColeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //vamos para a investigação deste foco
                Fragment fragment = new InvestigaFragment();
                Bundle bundle = new Bundle();
                // The id is narrowed to int for InvestigaFragment and sent together with
                // id_investigacao 0.
                bundle.putInt("id_foco", (int) id_foco);
                bundle.putLong("id_investigacao", 0);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        });
        btSinan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //vamos para o sinan deste foco
                Fragment fragment = new SinanFragment();
                Bundle bundle = new Bundle();
                // The id is narrowed to int for SinanFragment and sent together with id_sinan 0.
                bundle.putInt("id_foco", (int) id_foco);
                bundle.putLong("id_sinan", 0);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        });

        // Fills valMunicipio and valMotivo, which edita and salva index into.
        addItensOnMunicipio();
        addItensOnMotivo();

        setDateTimeField();

        btSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salva();
            }
        });
    }

    private void setDateTimeField() {
        txtData.setOnClickListener(onMudaData);

        // The picker opens on today's date, not on the date shown in the field.
        final Calendar newCalendar = Calendar.getInstance();
        dpData = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so no adjustment is needed; month
                // 0 formats as 01.
                newDate.set(year, monthOfYear, dayOfMonth);
                txtData.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    private void salva() {
        // Built with the current id, which stays 0 until the first successful save.
        Foco foco = new Foco(id_foco);

        foco.setDt_cadastro(txtData.getText().toString());
        foco.setEndereco(txtEndereco.getText().toString());
        foco.setEnd_compl(txtEndCompl.getText().toString());
        // The stored value is the checked button's position plus one, so the second button gives
        // 2. With nothing checked the id is -1, findViewById returns null, indexOfChild gives -1
        // and the value becomes 0. The result matches edita only while the buttons keep the order
        // edita maps them in.
        int select = rgExecucao.indexOfChild(getActivity().findViewById(rgExecucao.getCheckedRadioButtonId()));
        foco.setId_execucao(select + 1);
        select = rgZona.indexOfChild(getActivity().findViewById(rgZona.getCheckedRadioButtonId()));
        foco.setId_zona(select + 1);
        // Converts the selected position back to its id through the parallel list; an empty
        // spinner reports position -1, and get then throws.
        foco.setId_municipio(Integer.valueOf(valMunicipio.get(spMunicipio.getSelectedItemPosition())));
        foco.setId_motivo(Integer.valueOf(valMotivo.get(spMotivo.getSelectedItemPosition())));
        //salva agente no storage
        Storage.insere("agente", txtAgente.getText().toString());
        // Remembers the chosen municipality id under id_municipio.
        Storage.insere("id_municipio", Integer.valueOf(valMunicipio.get(spMunicipio.getSelectedItemPosition())).intValue());
        foco.setAgente(Storage.recupera("agente"));
        // Only a successful save adopts the record's id and unlocks the follow-up screens; on
        // failure the form and buttons stay as they were.
        if (foco.manipula()) {
            id_foco = foco.getId_foco();
            btColeta.setEnabled(true);
            btSinan.setEnabled(true);
        }
    }

    /**
     * combo returns the display names and leaves the matching ids in idRet, which is kept in
     * valMunicipio.
     */
    private void addItensOnMunicipio() {
        //pega o combo de municipio
        Auxiliar municipio = new Auxiliar(0);
        List<String> mnNomes = municipio.combo();
        //var global pra salvar os id's
        valMunicipio = municipio.idRet;
        // Criando um adapter para jogar os valores dentro do spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mnNomes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMunicipio.setAdapter(dataAdapter);
    }

    /**
     * Same pattern as addItensOnMunicipio, applied to the motive list and valMotivo.
     */
    private void addItensOnMotivo() {
        //pega o combo de motivo
        Auxiliar moti = new Auxiliar(1);
        List<String> mtNomes = moti.combo();
        //var global pra salvar os id's
        valMotivo = moti.idRet;
        // Criando um adapter para jogar os valores dentro do spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mtNomes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMotivo.setAdapter(dataAdapter);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws a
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
}
