package com.cyvaro.entomob;

import Entidades.Foco;

import Utilitarios.MyToast;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LimpezaFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LimpezaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LimpezaFragment extends Fragment {
    EditText txtLogin;
    RadioGroup rgTabela;
    RadioButton rbFoco;
    Switch swTipo;
    Button btDeleta;
    /**
     * 1 lets limpa delete all records, including unsynced ones. 0 restricts it to rows with status
     * = 1. Only the confirm button sets 1; switching off sets 0.
     */
    int delTudo = 0;

    private OnFragmentInteractionListener mListener;

    public LimpezaFragment() {
        // Required empty public constructor
    }

    public static LimpezaFragment newInstance(String param1, String param2) {
        LimpezaFragment fragment = new LimpezaFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_limpeza, container, false);
        rgTabela = (RadioGroup) view.findViewById(R.id.rgLimpaTabela);
        rbFoco = (RadioButton) view.findViewById(R.id.rbFoco_del);
        swTipo = (Switch) view.findViewById(R.id.swTipo_del);
        btDeleta = (Button) view.findViewById(R.id.btLimpar);

        swTipo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Only switching on asks for confirmation.
                if (buttonView.isChecked()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setCancelable(true);
                    dialog.setTitle("Atenção");
                    dialog.setMessage("Essa ação irá excluir registros não sincronizados. Está certo disso?");
                    dialog.setPositiveButton("Confirmar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Permite a limpeza de todos os registros
                                    delTudo = 1;
                                }
                            });
                    dialog.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // reinicia
                                    swTipo.setChecked(false);
                                    delTudo = 0;
                                }
                            });
                    // Dismissing the dialog without confirming also switches it off.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            swTipo.setChecked(false);
                        }
                    });
                    dialog.create().show();
                } else {
                    delTudo = 0;
                }
            }
        });

        // clicando em limpar
        btDeleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpa();
            }
        });
        return view;
    }

    private void limpa() {
        long delRegistros = 0;
        // Appended to the delete as a SQL suffix. With delTudo == 1 there is no filter; otherwise
        // only rows with status = 1 are removed.
        String delTudoStr = (delTudo == 1) ? "" : " WHERE status = 1";
        // a posição do botão marcado no RG define a tabela
        switch (rgTabela.indexOfChild(getActivity().findViewById(rgTabela.getCheckedRadioButtonId())) + 1) {
            case 1:
                delRegistros = Foco.Limpar(getContext(), delTudoStr);
                break;
        }
        MyToast.makeText(getContext(), delRegistros + " registros excluídos.", Toast.LENGTH_SHORT).show();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
