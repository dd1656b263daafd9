/*
 * Drives the backup and restore screens end to end. Bills are saved through DatabaseHelper, the
 * buttons are tapped, and the test waits for each background task by polling for its toast. setUp
 * stores a Google account in the preferences, and arquivoBkp is the local file where the backup
 * for that account is expected. Tests read that file, block it with a directory or check it stays
 * absent. Restore is checked by comparing every field except the id before and after, and by the
 * relaunch of MainActivity.
 */
package br.com.quataro.quataro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import br.com.quataro.quataro.BancoDeTeste;
import br.com.quataro.quataro.R;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.utils.ContaJsonSerializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupGoogleDriveTest {

    /**
     * The long literal 24L keeps products such as 200 * DIA in long arithmetic, which int could
     * not hold.
     */
    private static final long DIA = 24L * 60 * 60 * 1000;

    private Context app;
    private File arquivoBkp;

    @Before
    public void setUp() throws Exception {
        // A fresh database singleton per test keeps bills saved by one test out of the next.
        BancoDeTeste.reiniciar();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_conta_google", "ana@gmail.com").commit();
        // Built from the account set just above and the bills backup file name; every backup and
        // restore in these tests goes through this path.
        arquivoBkp = new File(app.getFilesDir(), "drive-appfolder/ana@gmail.com/"
                + GoogleDriveBackupBaseActivity.TABELA_CONTAS_FILE_BKP);
    }

    private DatabaseHelper banco() {
        return DatabaseHelper.getInstance(app);
    }

    private void salvarConta(String descricao, TipoRepeticao repeticao, Date termino, Date pagamento) {
        Conta conta = new Conta();
        conta.setDescricao(descricao);
        conta.setCategoria("Casa");
        conta.setVencimento(new Date(System.currentTimeMillis() + 5 * DIA));
        conta.setValor(new BigDecimal("120.5"));
        conta.setTipoRepeticao(repeticao);
        conta.setTerminoRepeticao(termino);
        conta.setPagamento(pagamento);
        conta.setValorPago(pagamento == null ? null : new BigDecimal("120.5"));
        // A paid bill also gets a paid value and an origin id of 2, so a round trip has to carry
        // those fields too.
        conta.setIdContaOrigem(pagamento == null ? null : 2L);
        conta.setTipo("conta");
        conta.setDiasLembrete(3);
        conta.setObservacao("obs " + descricao);
        banco().salvarConta(conta);
    }

    private void salvarTresContas() {
        salvarConta("Luz", TipoRepeticao.NUNCA, null, null);
        // Three kinds of bill: a one-off unpaid bill, a monthly bill ending in 200 days, and a
        // one-off bill paid yesterday.
        salvarConta("Aluguel", TipoRepeticao.MENSALMENTE, new Date(System.currentTimeMillis() + 200 * DIA), null);
        salvarConta("Aluguel pago", TipoRepeticao.NUNCA, null, new Date(System.currentTimeMillis() - DIA));
    }

    /** Todos os campos, menos o id, em ordem. */
    private List<String> camposSemId() {
        List<String> linhas = new ArrayList<>();
        for (Conta c : banco().listarTodasContas()) {
            // The id is left out so that a restore which inserts rows under new ids still compares
            // equal. The sort makes the comparison ignore row order.
            linhas.add(c.getDescricao() + "|" + c.getCategoria() + "|" + c.getVencimento() + "|" + c.getPagamento()
                    + "|" + c.getValor() + "|" + c.getValorPago() + "|" + c.getTipo() + "|" + c.getDiasLembrete()
                    + "|" + c.getTipoRepeticao() + "|" + c.getTerminoRepeticao() + "|" + c.getObservacao()
                    + "|" + c.getDataExclusao() + "|" + c.getIdContaOrigem());
        }
        Collections.sort(linhas);
        return linhas;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A task roda em background; termina quando o onPostExecute mostra o Toast. */
    private void esperarTask() throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s, idling the main looper each time
        // so onPostExecute can run. If a toast is already present this returns at once, which is
        // why the tests reset ShadowToast first.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // One more idle runs work posted after the toast, such as finish.
        idle();
    }

    private PreferenciasBackupGoogleDriveActivity abrirBackup() {
        PreferenciasBackupGoogleDriveActivity activity =
                Robolectric.buildActivity(PreferenciasBackupGoogleDriveActivity.class).setup().get();
        idle();
        return activity;
    }

    private PreferenciasBackupGoogleDriveActivity fazerBackup() throws InterruptedException {
        PreferenciasBackupGoogleDriveActivity activity = abrirBackup();
        // The backup button has to be visible before it is tapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_fazer_backup).getVisibility());
        activity.findViewById(R.id.btn_fazer_backup).performClick();
        esperarTask();
        return activity;
    }

    private PreferenciasRestauracaoGoogleDriveActivity abrirRestauracao() {
        PreferenciasRestauracaoGoogleDriveActivity activity =
                Robolectric.buildActivity(PreferenciasRestauracaoGoogleDriveActivity.class).setup().get();
        idle();
        return activity;
    }

    private void responder(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        idle();
    }

    @Test
    public void backupGravaAsContasNaPastaDoAppEMostraAData() throws Exception {
        salvarTresContas();
        PreferenciasBackupGoogleDriveActivity activity = abrirBackup();
        TextView ultimoBkp = (TextView) activity.findViewById(R.id.txt_ultimo_bkp);
        assertEquals(app.getString(R.string.nao_possui_backup), ultimoBkp.getText().toString());

        activity.findViewById(R.id.btn_fazer_backup).performClick();
        esperarTask();

        assertEquals(app.getString(R.string.bkp_realizado_sucesso), ShadowToast.getTextOfLatestToast());
        // A successful backup also finishes the activity.
        assertTrue(activity.isFinishing());
        List<Conta> noArquivo = ContaJsonSerializable.toListOject(new String(Files.readAllBytes(arquivoBkp.toPath()), "UTF-8"));
        assertEquals(3, noArquivo.size());
        // The last-backup label is expected to put the localized "as" word, surrounded by spaces,
        // between the date and the time.
        assertTrue(ultimoBkp.getText().toString().contains(" " + app.getString(R.string.as) + " "));
        // a data fica salva e aparece ao abrir a tela de novo
        assertEquals(ultimoBkp.getText().toString(), ((TextView) abrirBackup().findViewById(R.id.txt_ultimo_bkp)).getText().toString());
    }

    @Test
    public void backupSemContasOuSemInternetNaoGravaArquivo() throws Exception {
        abrirBackup().findViewById(R.id.btn_fazer_backup).performClick();
        esperarTask();
        // With no bills saved, the task reports that there is nothing to back up.
        assertEquals(app.getString(R.string.sem_conta_cadastrada), ShadowToast.getTextOfLatestToast());

        salvarTresContas();
        // o arquivo não pode ser gravado (uma pasta com o nome dele): falha, sem data de backup
        assertTrue(arquivoBkp.mkdirs());
        // Clearing the toast makes esperarTask wait for the new task's toast instead of returning
        // on the old one.
        ShadowToast.reset();
        fazerBackup();
        // Writing onto a directory fails, which shows the read-error string and leaves the
        // last-backup label unset.
        assertEquals(app.getString(R.string.erro_ler_bkp), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.nao_possui_backup),
                ((TextView) abrirBackup().findViewById(R.id.txt_ultimo_bkp)).getText().toString());
        assertTrue(arquivoBkp.delete());

        ShadowToast.reset();
        // A null active network makes isOnline false. The tap is then rejected on the main thread
        // without starting a task, so a plain idle is enough and the screen stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenciasBackupGoogleDriveActivity activity = abrirBackup();
        activity.findViewById(R.id.btn_fazer_backup).performClick();
        idle();
        assertEquals(app.getString(R.string.sem_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(arquivoBkp.exists());
    }

    @Test
    public void restauracaoRecolocaAsContasDoBackupEReiniciaOApp() throws Exception {
        salvarTresContas();
        List<String> antes = camposSemId();
        fazerBackup();
        ShadowToast.reset();
        // Empties the database so the rows checked afterwards can only come from the backup.
        banco().limparBanco();
        assertTrue(banco().listarTodasContas().isEmpty());

        abrirRestauracao();
        // Confirming the dialog starts the restore task.
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarTask();

        assertEquals(app.getString(R.string.bkp_restaurado_sucesso), ShadowToast.getTextOfLatestToast());
        assertEquals(antes, camposSemId());
        // After a restore the app is expected to launch MainActivity again with the launcher
        // category.
        Intent reinicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reinicio.getComponent().getClassName());
        assertTrue(reinicio.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void restauracaoSemBackupOuRecusadaNaoMudaAsContas() throws Exception {
        salvarConta("Luz", TipoRepeticao.NUNCA, null, null);
        List<String> antes = camposSemId();

        PreferenciasRestauracaoGoogleDriveActivity recusada = abrirRestauracao();
        responder(DialogInterface.BUTTON_NEGATIVE);
        // Declining closes the screen with no toast and no activity started.
        assertTrue(recusada.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        abrirRestauracao();
        responder(DialogInterface.BUTTON_POSITIVE);
        esperarTask();
        // When no backup file exists, the restore reports it and the saved bills stay unchanged.
        assertEquals(app.getString(R.string.nao_foi_encontrado_bkp), ShadowToast.getTextOfLatestToast());
        assertEquals(antes, camposSemId());
    }
}
