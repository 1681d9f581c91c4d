/*
 * Tests the app's import and export against the local ServidorWentomo HTTP server. Import fills
 * the lookup tables and reports a count per table; export posts pending focos, and each is marked
 * sent only when the server answers with an investigation number. The shared server is reached
 * through the "entomob.servidor" property, so a test that points elsewhere must restore it.
 */
package com.cyvaro.entomob;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Consulta.Group;
import Entidades.Auxiliar;
import Entidades.Foco;
import Webservice.Utils;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import servidor.ServidorWentomo;

public class ServicoWebTest extends EntomobTeste {

    @Test
    public void importaPreencheAsTabelasEMostraAsContagens() throws Exception {
        importa();
        String relatorio = textos(tela().getView());
        // The report has one "-table: N registros" line for each of the nine tables the data file
        // serves.
        for (String linha : new String[]{"-municipio: 2 registros", "-area: 4 registros",
                "-quarteirao: 6 registros", "-motivo: 3 registros", "-zona: 4 registros",
                "-execucao: 2 registros", "-metodo: 3 registros", "-local: 2 registros",
                "-ambiente: 4 registros"}) {
            assertTrue(linha, relatorio.contains(linha));
        }
        assertEquals(Arrays.asList("Campinas", "Sorocaba"), new Auxiliar(0).combo());
    }

    @Test
    public void importaRelataTabelaVaziaEServidorForaDoAr() throws Exception {
        // The data file holds an empty zona, one execucao row and a motivo row, so the report's
        // empty, singular and zero wordings can each be checked.
        Path dados = Files.createTempFile("importa", ".json");
        Files.write(dados, ("{\"dados\": {\"zona\": [], \"execucao\": "
                + "[{\"id_execucao\": 1, \"descricao\": \"Estado\"}], \"motivo\": "
                + "[{\"id_motivo\": 1, \"cor\": \"azul\"}]}}").getBytes(UTF_8));
        ServidorWentomo outro = new ServidorWentomo(dados).start();
        String relatorio = new Utils(activity).getInformacao(outro.base() + "Importa.php");
        // The server is stopped before the second call, so that call meets a closed port and its
        // report must contain no table counts.
        outro.para();
        assertTrue(relatorio, relatorio.contains("-zona: nenhum registro"));
        assertTrue(relatorio, relatorio.contains("-execucao: 1 registro\n"));
        assertTrue(relatorio, relatorio.contains("-motivo: 0 registro\n")); // column it lacks

        String foraDoAr = new Utils(activity).getInformacao(outro.base() + "Importa.php");
        assertFalse(foraDoAr.contains("registro"));
    }

    @Test
    public void exportaEnviaOsPendentesEMarcaOsEnviadosComSeuNumero() throws Exception {
        importa();
        long enviado = criaFoco(1);
        long recusado = criaFoco(99); // municipality the service does not hold: answered "0"
        menu(R.id.mnExporta);
        String tela = textos(tela().getView());
        assertTrue(tela, tela.contains("Conectado") && tela.contains("Visitas: 2 registros"));

        clica(R.id.btSincroniza);
        TextView resumo = vista(R.id.tvResEnvio);
        espera(() -> resumo.getText().toString().contains("-: 2 registros"));

        // The server numbers each stored foco as its list size plus one; the refused foco is never
        // stored, so the last entry is the accepted one.
        JsonObject guardado = servidor.focos().get(servidor.focos().size() - 1);
        String numero = guardado.get("num_invest").getAsString();
        assertEquals(String.valueOf(enviado), guardado.get("id_foco").getAsString());
        assertEquals(2, guardado.getAsJsonArray("investigacao").size());
        assertEquals("9001", guardado.getAsJsonArray("sinan").get(0).getAsJsonObject().get("numero").getAsString());
        assertEquals(1, new Foco(enviado).getStatus());
        assertEquals(0, new Foco(recusado).getStatus());
        // The refused foco keeps status 0 and stays pending, so the count of focos still to send
        // is 1.
        assertEquals(1, new Foco(0).dbSyncCount());

        menu(R.id.mnConsulta);
        ExpandableListView lista = vista(R.id.listView);
        Group grupo = (Group) lista.getExpandableListAdapter().getGroup(0);
        // The group title joins the municipality, the address, the case type and the number the
        // server returned.
        assertEquals("Campinas (Rua A 1) \n Caso humano - " + numero, grupo.titulo);
        assertEquals(1, grupo.status);
    }

    @Test
    public void exportaComServidorForaDoArAvisaEMantemOsPendentes() throws Exception {
        long id = criaFoco(1);
        // This server is started and stopped at once, which leaves an address where nothing
        // listens, so the export fails.
        ServidorWentomo fora = new ServidorWentomo(Paths.get("stubs", "importa.json")).start();
        System.setProperty("entomob.servidor", fora.base());
        fora.para();
        try {
            menu(R.id.mnExporta);
            clica(R.id.btSincroniza);
            TextView resumo = vista(R.id.tvResEnvio);
            espera(() -> resumo.getText().toString().contains("Falha no envio"));
        } finally {
            // The property is restored so that later tests reach the shared server again.
            System.setProperty("entomob.servidor", servidor.base());
        }
        // A failed send leaves the foco pending (status 0).
        assertEquals(0, new Foco(id).getStatus());
    }
}
