/*
 * Checks the start screen and the options menu. The app opens on the empty consult list, each menu
 * item swaps in its screen, and import ends on its report without leaving the main activity.
 */
package com.cyvaro.entomob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Consulta.ConsultaFragment;

import org.junit.Test;

public class PrincipalActivityTest extends EntomobTeste {

    @Test
    public void abreNaConsultaEOMenuLevaACadaTela() throws Exception {
        assertTrue(tela() instanceof ConsultaFragment);
        String primeiraTela = textos(vista(R.id.content_frame));
        // Printed so the start screen's texts appear in the test output.
        System.out.println("Primeira tela:\n" + primeiraTela);
        assertTrue(primeiraTela.contains("Nenhum registro cadastrado."));

        menu(R.id.mnFoco);
        assertTrue(tela() instanceof FocoFragment);
        menu(R.id.mnExporta);
        assertTrue(tela() instanceof ExportaFragment);
        menu(R.id.mnLimpeza);
        assertTrue(tela() instanceof LimpezaFragment);
        menu(R.id.mnConsulta);
        assertTrue(tela() instanceof ConsultaFragment);
        importa();
        assertEquals(activity.getClass(), PrincipalActivity.class);
    }
}
