package com.cyvaro.entomob;

import Consulta.ConsultaFragment;

import Webservice.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: hosts every screen in content_frame, opening on the consult list, and leads to
 * the others through its options menu.
 */
public class PrincipalActivity extends Activity implements FocoFragment.OnFragmentInteractionListener,
        InvestigaFragment.OnFragmentInteractionListener, ExportaFragment.OnFragmentInteractionListener,
        LimpezaFragment.OnFragmentInteractionListener, ConsultaFragment.OnFragmentInteractionListener {

    /**
     * Context used by the entities and lists to reach the database and show messages.
     */
    public static Context entomoContext;

    public static Context getEntomoContext() {
        return entomoContext;
    }

    /**
     * Base address of the web service, read on each use from the system property
     * entomob.servidor.
     */
    static String getServidor() {
        return System.getProperty("entomob.servidor", "http://203.0.113.21/wentomo/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entomoContext = this;
        setContentView(R.layout.activity_principal);
        if (savedInstanceState == null) {
            mostra(new ConsultaFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnFoco:
                mostra(new FocoFragment());
                return true;
            case R.id.mnConsulta:
                mostra(new ConsultaFragment());
                return true;
            case R.id.mnImporta:
                new ImportaAsync().execute();
                return true;
            case R.id.mnExporta:
                mostra(new ExportaFragment());
                return true;
            case R.id.mnLimpeza:
                mostra(new LimpezaFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void mostra(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Fills the lookup tables from the web service, then shows the per-table counts.
     */
    private class ImportaAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return new Utils(PrincipalActivity.this).getInformacao(getServidor() + "Importa.php");
        }

        @Override
        protected void onPostExecute(String resultado) {
            Fragment fragment = new RelImportaFragment();
            Bundle bundle = new Bundle();
            bundle.putString("resultado", resultado);
            fragment.setArguments(bundle);
            mostra(fragment);
        }
    }
}
