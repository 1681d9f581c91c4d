/*
 * Base of the Robolectric screen tests. It keeps one ServidorWentomo server per test class and
 * launches the app before each test. Its helpers click, type and open menu items, idling the main
 * looper so posted work runs before assertions. criaFoco builds a foco with two samples and one
 * notification straight through the entities, without the screens.
 */
package com.cyvaro.entomob;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Entidades.Foco;
import Entidades.Investigacao;
import Entidades.Sinan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorWentomo;

/**
 * Starts the web service stand-in, then the app from its launcher entry, and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EntomobTeste {
    protected static ServidorWentomo servidor;
    protected PrincipalActivity activity;

    @BeforeClass
    public static void iniciaServidor() throws Exception {
        // Started once for the whole class and stopped in paraServidor, so every test shares it.
        servidor = ServidorWentomo.inicia();
    }

    @AfterClass
    public static void paraServidor() {
        servidor.para();
    }

    @Before
    public void abreApp() throws Exception {
        // The launcher entry from the manifest is used, so the cast below fails if
        // PrincipalActivity is no longer the app's start screen.
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyvaro.entomob");
        Class<? extends Activity> lancador = Class.forName(inicio.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup brings the activity through creation to a resumed, visible state, as a real launch
        // would.
        activity = (PrincipalActivity) Robolectric.buildActivity(lancador, inicio).setup().get();
        processa();
    }

    protected void processa() {
        // Runs the main-thread tasks due within the next 100 ms, including fragment transactions
        // and posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        processa();
    }

    protected Fragment tela() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T vista(int id) {
        return (T) activity.findViewById(id);
    }

    protected void clica(int id) {
        vista(id).performClick();
        processa();
    }

    protected void escreve(int id, String texto) {
        ((TextView) vista(id)).setText(texto);
    }

    /** Waits, at most 15 s, for work done off the main thread. */
    protected void espera(BooleanSupplier condicao) throws InterruptedException {
        // Loops until the condition holds or 15 s pass, idling the looper each round so that
        // results posted back from background work get delivered. On a timeout the final assert
        // fails with a message.
        long limite = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < limite) {
            processa();
            Thread.sleep(20);
        }
        assertTrue("nao terminou a tempo", condicao.getAsBoolean());
    }

    /** Menu → import, until the report shows. */
    protected void importa() throws InterruptedException {
        menu(R.id.mnImporta);
        espera(() -> tela() instanceof RelImportaFragment);
    }

    /** A pending foco of the municipality, with samples 1 and 2 (method 1) and one SINAN row. */
    protected long criaFoco(int id_municipio) {
        Foco foco = new Foco(0);
        foco.setId_municipio(id_municipio);
        foco.setId_motivo(1);
        foco.setId_zona(1);
        foco.setId_execucao(1);
        foco.setDt_cadastro("2026-12-01");
        foco.setEndereco("Rua A " + id_municipio);
        foco.setEnd_compl("casa");
        // Saving sets the id read afterwards, which the samples and the notification need.
        foco.manipula();
        for (int amostra = 1; amostra <= 2; amostra++) {
            Investigacao investigacao = new Investigacao((int) foco.getId_foco(), 0);
            investigacao.setAmostra(String.valueOf(amostra));
            investigacao.setId_metodo(1);
            investigacao.setTubos(amostra);
            investigacao.manipula();
        }
        Sinan sinan = new Sinan((int) foco.getId_foco(), 0);
        sinan.setNumero("900" + id_municipio);
        sinan.manipula();
        return foco.getId_foco();
    }

    /** The texts the screen shows, one per line. */
    protected static String textos(View vista) {
        // Depth-first: a view's own text comes first, then its children's, each followed by a
        // newline.
        StringBuilder texto = new StringBuilder();
        if (vista instanceof TextView) {
            texto.append(((TextView) vista).getText()).append('\n');
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                texto.append(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return texto.toString();
    }
}
