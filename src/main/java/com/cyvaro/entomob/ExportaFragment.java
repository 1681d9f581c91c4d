/*
 * Shows how many locally pending focus visits await upload and whether the device has a network,
 * and sends those visits to the server when the sync button is pressed. setupComps sets the
 * context, the toast and the load dialog that sincro and the inner tasks use later, so it must run
 * before any send. sincro builds the JSON payload from Foco and hands it to postAsync, which posts
 * it with Volley to Exporta.php?tipo=foco on the server named by PrincipalActivity. The reply goes
 * through Utils.parseRetorno, which updates each record's status, and the resulting line is
 * appended to tvResumo.
 */
package com.cyvaro.entomob;

import Entidades.Foco;

import Utilitarios.MyToast;

import Webservice.Utils;
import Webservice.onServiceCallCompleted;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class ExportaFragment extends Fragment {
    private Button btExpo;
    private TextView tvResumo;
    private TextView tvConecta;
    /**
     * Shared by setupComps, postAsync and PostJson; PostJson replaces it with a newly shown
     * dialog.
     */
    private ProgressDialog load;
    private OnFragmentInteractionListener mListener;
    MyToast toast;
    Context context;
    /**
     * Counts presses of the sync button in sincro, whether or not anything was sent.
     */
    private int registros = 0;
    int rec = 0;
    String resultado = "Enviados:\n";
    /**
     * Filled by montaDados with the pending payload under the key foco.
     */
    HashMap<String, String> map = new HashMap<>();

    /**
     * Target address for PostJson; it must be set before that task runs.
     */
    String webUri;

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param login Parameter 1.
     * @param senha Parameter 2.
     * @return A new instance of fragment ExportaFragment.
     */
    public static ExportaFragment newInstance(String login, String senha) {
        ExportaFragment fragment = new ExportaFragment();

        return fragment;
    }

    public ExportaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_exporta, container, false);
        setupComps(v);
        return v;
    }

    /**
     * Needs getActivity() to be non-null, which holds here because onCreateView only runs after
     * the fragment is attached.
     */
    private void setupComps(View v) {
        this.context = ExportaFragment.this.getActivity();
        toast = new MyToast(context, Toast.LENGTH_SHORT);
        load = new ProgressDialog(this.context);
        load.setMessage("Aguarde...");
        load.setCancelable(false);

        tvConecta = (TextView) v.findViewById(R.id.tvConecta);
        tvResumo = (TextView) v.findViewById(R.id.tvResEnvio);
        btExpo = (Button) v.findViewById(R.id.btSincroniza);
        btExpo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sincro(v);
            }
        });
        // The pending count is read before the connectivity check, so the summary appears even
        // when offline.
        montaDados();
        load.dismiss();
        // The green or red icon is chosen once, when the view is built, and is not refreshed if
        // the network changes later.
        if (isConnected() == true) {
            Drawable img = context.getResources().getDrawable(R.drawable.verde);
            tvConecta.setText("Conectado");
            tvConecta.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            Drawable img = context.getResources().getDrawable(R.drawable.vermelho);
            tvConecta.setText("Não conectado");
            tvConecta.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
    }

    /**
     * Example: with 3 pending records the summary gains "\n  Visitas: 3 registros" and map
     * receives the JSON; with none, the text is left as it is.
     */
    private void montaDados() {
        //vamos verificar se tem algo pra enviar para o servidor
        Foco foco = new Foco(0);
        int qt = foco.dbSyncCount();
        String paraEnviar = "";
        if (qt > 0) {
            paraEnviar = foco.composeJSONfromSQLite();
            map.put("foco",paraEnviar);
            paraEnviar = "\n  Visitas: "+qt+" registros";
        }
        tvResumo.setText(tvResumo.getText().toString()+paraEnviar);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as not connected.
     */
    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener; otherwise attaching fails with a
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
     * dbSyncCount decides whether to send. The payload is rebuilt here rather than taken from map,
     * so records saved after the view opened are included.
     */
    public void sincro(View v){
        //verificar se tem um registro para sincronizar
        Foco foco = new Foco(0);
        foco.getAllLocalidades();
        if(foco.dbSyncCount() != 0) {
           String dados = foco.composeJSONfromSQLite();
           Log.e("dados",dados);
           // A new task is created for each press because an AsyncTask instance can run only once.
           postAsync async = new postAsync();
           async.mDados = dados;
           async.execute();
        }else{
            toast.show("Sincronização Ok!");
        }

        registros++;

    }

    /**
     * Replaces the content frame with RelImportaFragment and passes the text under the key
     * resultado.
     */
    private void mostraResultado(String result) {
        Fragment fragment = new RelImportaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resultado", result);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Acts as its own completion listener: the constructor points mListener at this, so both
     * Volley callbacks report to onServiceCallComplete on the same object.
     */
    public class postAsync extends AsyncTask<String, Boolean, Boolean> implements onServiceCallCompleted {

        /**
         * Set by sincro before execute; getParams reads it when Volley builds the request body.
         */
        private String mDados;
        private onServiceCallCompleted mListener = null;

        public postAsync() {
            this.mListener = this;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            int method = Request.Method.POST;
            // One queue per send, stopped once its answer or error is delivered.
            final RequestQueue fila = Volley.newRequestQueue(context);
            // string request
            StringRequest strReq = new StringRequest(method, PrincipalActivity.getServidor() + "Exporta.php?tipo=foco", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //vai retornar o que veio do servidor
                    fila.stop();
                    try {
                        // parseRetorno marks each returned id with its status in the local
                        // database and returns a count line, or the JSON error message.
                        String resultado = new Utils(context).parseRetorno(response);
                        //coloco a resposta na inteface
                        mListener.onServiceCallComplete(resultado);
                    } catch (JsonParseException e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    fila.stop();
                    // Nothing was marked as sent, so the records stay pending.
                    mListener.onServiceCallComplete("Falha no envio: registros não enviados");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                // parametros do envio
                Map<String, String> params = new HashMap<String, String>();
                    params.put("dados", mDados);
                return params;
            }
        };
            // Adiciono a fila de execucao
            fila.add(strReq);
            return true;
    }


    @Override
        public boolean onServiceCallComplete(String output) {
            // mostra o resultado na interface
            tvResumo.append(output+"\n");
            load.dismiss();
            return true;
        }
    }


    /**
     * Fetches webUri through Utils.sendInformacao in the background and shows the resulting status
     * summary, with a blocking dialog up while it runs.
     */
    private class PostJson extends AsyncTask<Void, Void, String> {
        private Context context;

        @Override
        protected void onPreExecute() {
            // Replaces the load field, so the dialog dismissed in onPostExecute is this one.
            load =  ProgressDialog.show(getActivity(), "Por favor, aguarde ...", "Recuperando Informações do Servidor...");
        }

        @Override
        protected String doInBackground(Void... param) {
            Utils u = new Utils(context);
            String ret = u.sendInformacao(webUri);
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // Overwrites the summary rather than appending to it.
            tvResumo.setText("Sincronizados:\n" + result);
            load.dismiss();
        }
    }


}
