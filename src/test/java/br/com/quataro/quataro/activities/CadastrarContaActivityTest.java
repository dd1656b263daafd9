/*
 * Robolectric tests that drive the account-registration screen through its widgets and then check
 * what reached the database. setUp resets the test database with BancoDeTeste.reiniciar before
 * each test and keeps the DatabaseHelper singleton. Helpers open the activity with an optional
 * Intent, type description, value and due date as text, and click save. A finishing activity
 * counts as an accepted save, and one that stays open with field errors counts as a rejected one.
 * Results are read back per month through buscarContasAVencer, by id through buscarContaPorId, and
 * in full through listarTodasContas.
 */
package br.com.quataro.quataro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.quataro.quataro.BancoDeTeste;
import br.com.quataro.quataro.R;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CadastrarContaActivityTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        BancoDeTeste.reiniciar();
        // Fetched only after the reset, so every query in the test runs against the freshly
        // prepared database.
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private CadastrarContaActivity abrir(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test touches them. A null Intent opens an empty form, and an Intent with
        // "contaEdicao" opens the form for editing that account.
        return Robolectric.buildActivity(CadastrarContaActivity.class, intent).setup().get();
    }

    private static String data(DateTime dt) {
        // Dates are typed as text in the default-locale format produced by Utils.dateToString.
        return Utils.dateToString(dt.toDate(), Locale.getDefault());
    }

    private static EditText campo(CadastrarContaActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static void preencher(CadastrarContaActivity a, String descricao, String valor, String vencimento) {
        campo(a, R.id.edit_descricao).setText(descricao);
        campo(a, R.id.edit_valor).setText(valor);
        campo(a, R.id.edit_vencimento).setText(vencimento);
    }

    private static void salvar(CadastrarContaActivity a) {
        a.findViewById(R.id.button_salvar).performClick();
    }

    private static Conta contaDoMes(DatabaseHelper db, DateTime mes, String descricao) {
        // Returns the first account of that month whose description matches exactly, or null. The
        // per-month query also yields occurrences of recurring accounts, so "Aluguel" (monthly,
        // ending three months out) is found at hoje+1 but not at hoje+4.
        for (Conta c : db.buscarContasAVencer(mes.getMonthOfYear(), mes.getYear())) {
            if (c.getDescricao().equals(descricao)) return c;
        }
        return null;
    }

    @Test
    public void cadastraContaMensalEContaAvulsa() {
        DateTime hoje = DateTime.now();
        CadastrarContaActivity a = abrir(null);
        preencher(a, "Aluguel", "150000", data(hoje));
        // The value field reads digits as cents: "150000" reads back as 1500.00, and "9990" later
        // is stored as 99.9.
        assertEquals(new BigDecimal("1500.00"),
                Utils.stringToBigdecimal(campo(a, R.id.edit_valor).getText().toString(), Locale.getDefault()));
        Spinner repeticao = (Spinner) a.findViewById(R.id.spinner_repeticao);
        // Selecting by ordinal assumes the spinner lists the repetition types in enum order.
        repeticao.setSelection(TipoRepeticao.MENSALMENTE.ordinal());
        // Idling the main looper lets the selection listener run, which is what makes the
        // end-of-repetition field visible.
        shadowOf(Looper.getMainLooper()).idle();
        EditText termino = campo(a, R.id.edit_termino_repeticao);
        assertEquals(View.VISIBLE, termino.getVisibility());
        termino.setText(data(hoje.plusMonths(3)));
        // The default category is captured here and later compared with the stored account,
        // showing that it is saved unchanged.
        String categoria = ((Spinner) a.findViewById(R.id.spinner_categoria)).getSelectedItem().toString();
        salvar(a);
        assertTrue(a.isFinishing());

        a = abrir(null);
        preencher(a, "Internet", "9990", data(hoje.plusMonths(1)));
        salvar(a);
        assertTrue(a.isFinishing());

        Conta aluguel = contaDoMes(db, hoje, "Aluguel");
        assertNotNull(aluguel);
        assertEquals(categoria, aluguel.getCategoria());
        assertEquals(0, new BigDecimal("1500").compareTo(aluguel.getValor()));
        // Internet was due next month, so it appears in that month and not in this one. Aluguel,
        // which repeats monthly, appears in both.
        assertNull(contaDoMes(db, hoje, "Internet"));
        assertNotNull(contaDoMes(db, hoje.plusMonths(1), "Aluguel"));
        assertEquals(0, new BigDecimal("99.9").compareTo(contaDoMes(db, hoje.plusMonths(1), "Internet").getValor()));
        assertNull(contaDoMes(db, hoje.plusMonths(4), "Aluguel"));

        // uma atualização do app que sobe a versão do banco mantém as contas
        db.getWritableDatabase().setVersion(31);
        // Closing forces the next query to reopen the database, so the helper sees the version
        // just written before listarTodasContas runs.
        db.close();
        // Two rows: the recurring Aluguel is stored once, even though it shows up in several
        // months.
        assertEquals(2, db.listarTodasContas().size());
    }

    @Test
    public void validaCamposVaziosEVencimentoPassado() {
        CadastrarContaActivity a = abrir(null);
        // With an empty form, save keeps the activity open and sets an error on each of the three
        // required fields.
        salvar(a);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.cadastro_msg_descricao_obrigatoria), campo(a, R.id.edit_descricao).getError());
        assertEquals(a.getString(R.string.cadastro_msg_valor_obrigatorio), campo(a, R.id.edit_valor).getError());
        assertEquals(a.getString(R.string.cadastro_msg_vencimento_obrigatorio), campo(a, R.id.edit_vencimento).getError());

        // "5000" is 50.00. A due date of yesterday is refused in a new account, and nothing is
        // written to the database.
        preencher(a, "Luz", "5000", data(DateTime.now().minusDays(1)));
        salvar(a);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.cadastro_msg_vencimento_anterior_hoje), campo(a, R.id.edit_vencimento).getError());
        assertTrue(db.listarTodasContas().isEmpty());
    }

    @Test
    public void editaOcorrenciaDeContaRecorrentePelaContaDeOrigem() {
        Conta conta = new Conta();
        conta.setDescricao("Academia");
        conta.setCategoria("Outros");
        conta.setValor(new BigDecimal("80"));
        conta.setVencimento(new Date());
        conta.setTipoRepeticao(TipoRepeticao.MENSALMENTE);
        // The id of the stored origin account, used later to check that the edit updated this same
        // row.
        long id = db.salvarConta(conta);
        Conta ocorrencia = contaDoMes(db, DateTime.now().plusMonths(1), "Academia");

        // Como em Próximas: a ocorrência (sem id) abre a conta de origem
        CadastrarContaActivity a = abrir(new Intent().putExtra("contaEdicao", ocorrencia));
        assertEquals("Academia", campo(a, R.id.edit_descricao).getText().toString());
        // The form shows the origin's due date (today) rather than next month's occurrence date,
        // so the edit targets the stored account.
        assertEquals(data(DateTime.now()), campo(a, R.id.edit_vencimento).getText().toString());

        // Two days ago is refused in a normal edit, so the activity stays open.
        campo(a, R.id.edit_vencimento).setText(data(DateTime.now().minusDays(2)));
        salvar(a);
        assertFalse(a.isFinishing());

        campo(a, R.id.edit_vencimento).setText(data(DateTime.now()));
        campo(a, R.id.edit_descricao).setText("Academia nova");
        salvar(a);
        assertTrue(a.isFinishing());
        List<Conta> contas = db.listarTodasContas();
        // Still one row: the edit updated the origin in place instead of inserting a new account,
        // and the repetition type is kept.
        assertEquals(1, contas.size());
        assertEquals("Academia nova", db.buscarContaPorId(id).getDescricao());
        assertEquals(TipoRepeticao.MENSALMENTE, db.buscarContaPorId(id).getTipoRepeticao());
    }

    @Test
    public void editaContaVencidaComDataPassada() {
        Conta conta = new Conta();
        conta.setDescricao("Água");
        conta.setValor(new BigDecimal("40"));
        conta.setVencimento(DateTime.now().minusDays(10).toDate());
        long id = db.salvarConta(conta);
        // The only account in the database, so it is the single overdue entry.
        Conta vencida = db.buscarContasVencidas().get(0);

        CadastrarContaActivity a = abrir(new Intent()
                .putExtra("contaEdicao", vencida).putExtra("edicaoContaVencida", true));
        campo(a, R.id.edit_vencimento).setText(data(DateTime.now().minusDays(5)));
        campo(a, R.id.edit_valor).setText("4550");
        salvar(a);
        assertTrue(a.isFinishing());
        Conta salva = db.buscarContaPorId(id);
        // The stored due date is truncated to the start of the day, and "4550" becomes 45.50.
        assertEquals(DateTime.now().minusDays(5).withTimeAtStartOfDay().toDate(), salva.getVencimento());
        assertEquals(0, new BigDecimal("45.5").compareTo(salva.getValor()));
    }
}
