/*
 * Drives the foco, collection, SINAN, consult and cleanup screens as a user would, and checks what
 * they save by reading the rows back through the entity classes. Most tests first import the
 * lookup tables or build focos with criaFoco. They then type into views, click, and let the main
 * looper run through the helpers inherited from EntomobTeste before asserting.
 */
package com.cyvaro.entomob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Consulta.Group;
import Entidades.Auxiliar;
import Entidades.Foco;
import Entidades.Investigacao;
import Entidades.Sinan;
import Utilitarios.gerenciaBanco;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class CampoTest extends EntomobTeste {

    private String texto(int id) {
        return ((TextView) vista(id)).getText().toString();
    }

    private Object selecionado(int id) {
        return ((Spinner) vista(id)).getSelectedItem();
    }

    private void seleciona(int id, int posicao) {
        ((Spinner) vista(id)).setSelection(posicao);
        // Runs the main looper so the spinner's selection callbacks, which Android posts rather
        // than calling at once, have fired before the next step.
        processa();
    }

    /**
     * Resource id that the compound drawable on side lado was created from; index 0 is left and 2
     * is right, in the order getCompoundDrawables returns them.
     */
    private int icone(TextView vista, int lado) {
        return shadowOf(vista.getCompoundDrawables()[lado]).getCreatedFromResId();
    }

    /**
     * Answers the most recent alert dialog with the given button.
     */
    private void confirma(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        processa();
    }

    /** Menu → new foco, saved in Campinas at Rua Nova. */
    private void novoFoco() throws Exception {
        // Import comes first so the lookup spinners have rows to show.
        importa();
        menu(R.id.mnFoco);
        escreve(R.id.txtLpi, "Rua Nova");
        escreve(R.id.txtLpi_compl, "");
        clica(R.id.btSalvaFoco);
    }

    @Test
    public void registraFoco() throws Exception {
        importa();
        menu(R.id.mnFoco);
        clica(R.id.etData);
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 10 is stored as month 11 in the yyyy-MM-dd text
        // checked below.
        data.updateDate(2026, 10, 5);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        escreve(R.id.txtLpi, "Rua das Flores 10");
        escreve(R.id.txtLpi_compl, "fundos");
        escreve(R.id.txtAgente, "Ana");
        clica(R.id.rbMunicipio);
        clica(R.id.rbRural);
        seleciona(R.id.spMunicipio, 1);
        seleciona(R.id.spMotivo, 2);
        // The collection button stays disabled until the foco is saved.
        assertFalse(vista(R.id.btColeta).isEnabled());

        clica(R.id.btSalvaFoco);
        assertTrue(vista(R.id.btColeta).isEnabled() && vista(R.id.btSinan).isEnabled());
        // The ids checked below are one more than the spinner positions chosen: position 1 gives
        // municipality 2 and position 2 gives motive 3.
        Foco foco = new Foco(1);
        assertEquals("2026-11-05", foco.getDt_cadastro());
        assertEquals("Rua das Flores 10", foco.getEndereco());
        assertEquals("fundos", foco.getEnd_compl());
        assertEquals(2, foco.getId_execucao());
        assertEquals(3, foco.getId_zona());
        assertEquals(2, foco.getId_municipio());
        assertEquals(3, foco.getId_motivo());
        // Reopening an empty foco screen still shows the agent typed before.
        menu(R.id.mnFoco);
        assertEquals("Ana", texto(R.id.txtAgente));
    }

    @Test
    public void editaFocoAbertoDaConsultaEOVoltaAPendente() throws Exception {
        importa();
        long id = criaFoco(2);
        // Status 4 makes the foco non-pending; the edit below must bring it back to 0.
        new Foco(0).atualizaStatus(String.valueOf(id), "4");
        menu(R.id.mnConsulta);
        ExpandableListView lista = vista(R.id.listView);
        // Group 0 child 1 is the second sample of the only foco. Clicking it opens that foco for
        // editing, with its municipality and zone radio restored.
        lista.getExpandableListAdapter().getChildView(0, 1, true, null, lista).performClick();
        processa();
        assertTrue(tela() instanceof FocoFragment);
        assertEquals("Rua A 2", texto(R.id.txtLpi));
        assertEquals("Sorocaba", selecionado(R.id.spMunicipio));
        assertTrue(((CompoundButton) vista(R.id.rbUrbana)).isChecked());

        escreve(R.id.txtLpi, "Rua B 3");
        clica(R.id.btSalvaFoco);
        Foco foco = new Foco(id);
        assertEquals("Rua B 3", foco.getEndereco());
        assertEquals(0, foco.getStatus());
        // Still one row: saving an opened foco updates it instead of inserting a copy.
        assertEquals(1, foco.dbCount());
    }

    @Test
    public void coletasDoFocoComGps() throws Exception {
        // Permission is granted before the screen opens, so the collection screen can listen for
        // GPS at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        novoFoco();
        clica(R.id.btColeta);
        assertTrue(tela() instanceof InvestigaFragment);
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-22.9);
        fixo.setLongitude(-47.06);
        // The simulated fix reaches the screen's listener, and its latitude appears as text.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fixo);
        processa();
        assertEquals("-22.9", texto(R.id.txtLatitude));

        escreve(R.id.txtAmostra, "1");
        escreve(R.id.txtTubos, "3");
        escreve(R.id.txtHoraIni, "18:00");
        escreve(R.id.txtTempMin, "21.5");
        escreve(R.id.txtUmiMax, "80");
        clica(R.id.rbCdc);
        clica(R.id.rbCopa);
        clica(R.id.rbMata);
        seleciona(R.id.sp_quarteirao, 1);
        clica(R.id.btSalvaInvest);
        // After a save the sample number moves on by one, from 1 to 2, ready for the next sample.
        assertEquals("2", texto(R.id.txtAmostra));
        escreve(R.id.txtTubos, "1");
        clica(R.id.rbPuca);
        clica(R.id.rbSolo);
        clica(R.id.rbMargem);
        seleciona(R.id.sp_area, 1);
        // Changing the area refills the block spinner with that area's blocks.
        assertEquals("201", selecionado(R.id.sp_quarteirao));
        clica(R.id.btSalvaInvest);

        ListView lista = vista(R.id.lstInvest);
        assertEquals(2, lista.getAdapter().getCount());
        // Lists foco 1's samples in the order they were saved; each id checked follows the radio
        // buttons and spinner rows clicked for that sample.
        List<Investigacao> coletas = new Investigacao(1, 0).lista();
        Investigacao primeira = coletas.get(0);
        assertEquals(3, primeira.getId_metodo());
        assertEquals(5, primeira.getId_local());
        assertEquals(9, primeira.getId_ambiente());
        // The block's shown number is stored with the sample next to its id.
        assertEquals("102", primeira.getFant_quart());
        assertEquals(3, primeira.getId_quarteirao());
        assertEquals("-47.06", primeira.getLongitude());
        Investigacao segunda = coletas.get(1);
        assertEquals(1, segunda.getId_metodo());
        assertEquals(4, segunda.getId_local());
        assertEquals(6, segunda.getId_ambiente());
        assertEquals(4, segunda.getId_quarteirao());

        // Tapping row 0 loads the first sample back, radios and block included. Saving then
        // updates it, so tubes become 5 while the count stays 2.
        lista.performItemClick(null, 0, 0);
        processa();
        assertEquals("1", texto(R.id.txtAmostra));
        assertTrue(((CompoundButton) vista(R.id.rbCdc)).isChecked());
        assertTrue(((CompoundButton) vista(R.id.rbCopa)).isChecked());
        assertTrue(((CompoundButton) vista(R.id.rbMata)).isChecked());
        assertEquals("102", selecionado(R.id.sp_quarteirao));
        escreve(R.id.txtTubos, "5");
        clica(R.id.btSalvaInvest);
        assertEquals(5, new Investigacao(1, primeira.getId_investigacao()).getTubos());
        assertEquals(2, new Investigacao(1, 0).lista().size());

        // Back returns to the same foco, recognised by its address.
        clica(R.id.btVoltaInvestiga);
        assertTrue(tela() instanceof FocoFragment);
        assertEquals("Rua Nova", texto(R.id.txtLpi));
    }

    @Test
    public void gpsSoComPermissaoEDesligadoAoSairDaColeta() throws Exception {
        novoFoco();
        clica(R.id.btColeta);
        ShadowLocationManager gps = shadowOf(activity.getSystemService(LocationManager.class));
        // Without the location permission no GPS listener is registered; the screen asks for the
        // permission instead.
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // Robolectric records the permission request as a started activity, so the test answers it
        // with a granted result to reach the screen's callback.
        Intent pedido = shadowOf(activity).getNextStartedActivity();
        String[] fina = pedido.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, fina[0]);
        shadowOf(activity.getApplication()).grantPermissions(fina);
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, fina)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        processa();
        // Granting adds exactly one GPS listener, and leaving the screen below removes it.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        clica(R.id.btVoltaInvestiga);
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void coletaSemTubosEhRecusadaESemAmostraEhSalva() throws Exception {
        novoFoco();
        clica(R.id.btColeta);
        escreve(R.id.txtAmostra, "1");
        clica(R.id.btSalvaInvest);
        // The tube count is required: the save is refused with a toast and nothing is stored,
        // while an empty sample number is accepted.
        assertEquals("Informe o número de tubos\n", textos(ShadowToast.getLatestToast().getView()));
        assertTrue(new Investigacao(1, 0).lista().isEmpty());

        escreve(R.id.txtAmostra, "");
        escreve(R.id.txtTubos, "2");
        clica(R.id.btSalvaInvest);
        assertEquals(1, ((ListView) vista(R.id.lstInvest)).getAdapter().getCount());
    }

    @Test
    public void quarteiraoGuardadoEPreSelecionadoSoUmaVez() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        novoFoco();
        clica(R.id.btColeta);
        escreve(R.id.txtAmostra, "1");
        escreve(R.id.txtTubos, "1");
        // Block row 1 is saved with the sample and preselected when that sample is reopened.
        seleciona(R.id.sp_quarteirao, 1);
        clica(R.id.btSalvaInvest);
        ((ListView) vista(R.id.lstInvest)).performItemClick(null, 0, 0);
        processa();
        assertEquals("102", selecionado(R.id.sp_quarteirao));

        // Choosing another area afterwards must not restore the saved block again: the spinner
        // shows the new area's block 201, and the save stores area 2 and block 4.
        seleciona(R.id.sp_area, 1);
        assertEquals("201", selecionado(R.id.sp_quarteirao));
        clica(R.id.btSalvaInvest);
        Investigacao coleta = new Investigacao(1, 0).lista().get(0);
        assertEquals(2, coleta.getId_area());
        assertEquals(4, coleta.getId_quarteirao());
    }

    @Test
    public void sinanDoFoco() throws Exception {
        novoFoco();
        clica(R.id.btSinan);
        // Each save clears the form, so both numbers become separate notifications.
        for (String numero : new String[]{"1001", "1002"}) {
            escreve(R.id.txtNumero, numero);
            escreve(R.id.txtLatSinan, "-22.1");
            escreve(R.id.txtLongSinan, "-47.1");
            clica(R.id.btSalvaSinan);
        }
        ListView lista = vista(R.id.lstSinan);
        assertEquals(2, lista.getAdapter().getCount());
        // Row 0 is the first saved notification, and it loads without running the looper because
        // edita runs inside the click handler.
        lista.performItemClick(null, 0, 0);
        assertEquals("1001", texto(R.id.txtNumero));
        escreve(R.id.txtNumero, "1001-A");
        clica(R.id.btSalvaSinan);
        // Still two rows after the edit; the first now has the new number and keeps its longitude.
        List<Sinan> notificacoes = new Sinan(1, 0).lista();
        assertEquals(2, notificacoes.size());
        assertEquals("1001-A", notificacoes.get(0).getNumero());
        assertEquals("-47.1", notificacoes.get(0).getLongitude());

        clica(R.id.btVoltaSinan);
        assertTrue(tela() instanceof FocoFragment);
        assertEquals("Rua Nova", texto(R.id.txtLpi));
    }

    @Test
    public void consultaAgrupaAsAmostrasPorFocoComOIconeDoSeuGrupo() throws Exception {
        importa();
        criaFoco(1);
        long enviado = criaFoco(2);
        // Status 7 marks the second foco as sent. That group's title ends with the status, while
        // the pending one's ends empty.
        new Foco(0).atualizaStatus(String.valueOf(enviado), "7");
        menu(R.id.mnConsulta);
        ExpandableListView lista = vista(R.id.listView);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Campinas (Rua A 1) \n Caso humano - ", ((Group) adapter.getGroup(0)).titulo);
        assertEquals("Sorocaba (Rua A 2) \n Caso humano - 7", ((Group) adapter.getGroup(1)).titulo);
        // The child text shows the sample number, method name and tubes; criaFoco gave sample 2
        // two tubes.
        assertEquals("Amostra: 2\nMétodo: Puçá- Tubos:2", adapter.getChild(0, 1));

        // a child drawn after another group's row keeps its own group's icon
        TextView grupoEnviado = (TextView) adapter.getGroupView(1, true, null, lista);
        // Group icons sit on the left (index 0) and sample icons on the right (index 2); enviado
        // marks sent and editavel pending.
        assertEquals(R.drawable.enviado, icone(grupoEnviado, 0));
        TextView amostraPendente = (TextView) adapter.getChildView(0, 0, false, null, lista);
        assertEquals(R.drawable.editavel, icone(amostraPendente, 2));
        adapter.getGroupView(0, true, null, lista);
        TextView amostraEnviada = (TextView) adapter.getChildView(1, 0, false, null, lista);
        assertEquals(R.drawable.enviado, icone(amostraEnviada, 2));

        // A sample of a sent foco still opens that foco in the foco screen.
        amostraEnviada.performClick();
        processa();
        assertEquals("Rua A 2", texto(R.id.txtLpi));
    }

    @Test
    public void limpezaSemConfirmacaoApagaSoOsEnviados() throws Exception {
        long enviado = criaFoco(1);
        long pendente = criaFoco(2);
        // Status 3 counts as sent here. With the switch off, cleanup removes only that foco
        // together with its samples and SINAN rows, and the pending one keeps its two samples and
        // one notification.
        new Foco(0).atualizaStatus(String.valueOf(enviado), "3");
        menu(R.id.mnLimpeza);
        clica(R.id.btLimpar);
        assertEquals("1 registros excluídos.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new Foco(0).dbCount());
        assertTrue(new Investigacao((int) enviado, 0).lista().isEmpty());
        assertTrue(new Sinan((int) enviado, 0).lista().isEmpty());
        assertEquals(2, new Investigacao((int) pendente, 0).lista().size());
        assertEquals(1, new Sinan((int) pendente, 0).lista().size());
    }

    @Test
    public void limpezaDeTudoSoComAChaveLigadaEConfirmada() throws Exception {
        criaFoco(1);
        criaFoco(2);
        menu(R.id.mnLimpeza);
        CompoundButton chave = vista(R.id.swTipo_del);

        chave.setChecked(true);
        // Declining the confirmation turns the switch back off, so the next cleanup still removes
        // only sent focos, of which there are none.
        confirma(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(chave.isChecked());
        clica(R.id.btLimpar);
        assertEquals("0 registros excluídos.", ShadowToast.getTextOfLatestToast());

        chave.setChecked(true);
        confirma(DialogInterface.BUTTON_POSITIVE);
        // Confirming and then switching off by hand also falls back to the sent-only cleanup.
        chave.setChecked(false);
        clica(R.id.btLimpar);
        assertEquals("0 registros excluídos.", ShadowToast.getTextOfLatestToast());

        chave.setChecked(true);
        confirma(DialogInterface.BUTTON_POSITIVE);
        // Only with the switch on and confirmed does cleanup remove every foco.
        clica(R.id.btLimpar);
        assertEquals("2 registros excluídos.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new Foco(0).dbCount());
    }

    @Test
    public void atualizacaoDoEsquemaGuardaAsLinhasComSeusIds() throws Exception {
        importa();
        // One foco is deleted before the upgrade, so the final count shows that deleted rows are
        // not brought back.
        new Foco(criaFoco(1)).delete();
        long id = criaFoco(2);
        List<Investigacao> coletas = new Investigacao((int) id, 0).lista();

        gerenciaBanco banco = new gerenciaBanco(activity);
        // Runs the schema upgrade from 4 to 5 directly on the open database.
        banco.onUpgrade(banco.getWritableDatabase(), 4, 5);
        banco.close();

        assertEquals("Rua A 2", new Foco(id).getEndereco());
        List<Investigacao> depois = new Investigacao((int) id, 0).lista();
        // Sample ids, sample numbers, SINAN numbers and the lookup rows all survive the upgrade;
        // 9002 is the number criaFoco gives municipality 2.
        assertEquals(coletas.get(1).getId_investigacao(), depois.get(1).getId_investigacao());
        assertEquals("2", depois.get(1).getAmostra());
        assertEquals("9002", new Sinan((int) id, 0).lista().get(0).getNumero());
        assertEquals(2, new Auxiliar(0).combo().size());
        assertEquals(1, new Foco(0).dbCount());
    }
}
