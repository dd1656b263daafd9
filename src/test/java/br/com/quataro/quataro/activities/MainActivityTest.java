/*
 * Robolectric tests of the main screen: a four-tab ViewPager (summary, to pay, overdue, paid), a
 * month spinner, toolbar search and per-row popup menus. Scenario accounts go straight into
 * DatabaseHelper.salvarConta, then the activity is opened. Helpers idle the main looper after each
 * action so adapters refresh, and they find rows by their description text. A popup item is chosen
 * by clicking the row, then clicking the matching item in the ListView found inside the newest
 * window registered with the shadow window manager. Date dialogs are confirmed by looking up their
 * fragment by the dialog-title tag. Money is compared through Utils.formatarMonetario in the
 * activity's locale.
 */
package br.com.quataro.quataro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.math.BigDecimal;
import java.util.List;

import br.com.quataro.quataro.BancoDeTeste;
import br.com.quataro.quataro.R;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.MesSpinner;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.utils.Utils;
import br.com.quataro.quataro.visao.AbasApp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class MainActivityTest {

    /**
     * All scenario dates are offsets from Utils.DT_HOJE.
     */
    private static final DateTime HOJE = Utils.DT_HOJE;

    private DatabaseHelper db;
    /**
     * Set by abrir; every helper that reads views needs abrir to have run first.
     */
    private MainActivity activity;

    @Before
    public void preparar() throws Exception {
        BancoDeTeste.reiniciar();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void abreComQuatroAbasSpinnerDeMesesEBotaoNovaConta() {
        abrir();
        TabLayout abas = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, abas.getTabCount());
        assertEquals("Vencidas", abas.getTabAt(AbasApp.ABA_CONTAS_VENCIDAS).getText().toString());

        View spinner = activity.findViewById(R.id.spinner_mes_menu);
        // The month spinner is hidden on the home tab and shown on the to-pay tab.
        assertEquals(View.GONE, spinner.getVisibility());
        aba(AbasApp.ABA_CONTAS_A_PAGAR);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        activity.findViewById(R.id.fab).performClick();
        // The shadow records the Intent the floating button started instead of launching anything.
        assertEquals(CadastrarContaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumoMostraTotaisEContadoresENavegaParaAsAbas() {
        salvarContasDoCenario();
        abrir();

        View mes = card(0);
        // Current month: to pay 150 = Internet 100 + this month's Academia 50 (2 items), and paid
        // 20 = Água (1 item).
        assertEquals(moeda("150"), texto(mes, R.id.text_total_a_pagar));
        assertEquals("2", texto(mes, R.id.contador1));
        assertEquals(moeda("20"), texto(mes, R.id.text_total_pagas));
        assertEquals("1", texto(mes, R.id.contador3));
        // Card 2 is the overdue total: 130 = Luz 30 + Academia 50 from two months ago + Academia
        // 50 from last month (3 items).
        assertEquals(moeda("130"), texto(card(2), R.id.text_total_a_pagar));
        assertEquals("3", texto(card(2), R.id.contador1));
        // um card reciclado do total vencido (só a linha 1) volta a mostrar as linhas 2 e 3 e as setas
        RecyclerView resumo = lista(R.id.rv_resumo);
        RecyclerView.ViewHolder reciclado = resumo.findViewHolderForAdapterPosition(0);
        resumo.getAdapter().bindViewHolder(reciclado, 2);
        resumo.getAdapter().bindViewHolder(reciclado, 0);
        for (int id : new int[]{R.id.label2, R.id.labal3, R.id.img_seta2, R.id.img_seta3}) {
            assertEquals(View.VISIBLE, reciclado.itemView.findViewById(id).getVisibility());
        }
        DateTime passado = HOJE.minusMonths(2);
        // Of the overdue items, only the Academia occurrence falls in the month two months back.
        assertEquals(1, db.buscarContasVencidas(passado.getMonthOfYear(), passado.getYear()).size());

        mes.findViewById(R.id.layout_linha_2).performClick();
        assertEquals(AbasApp.ABA_CONTAS_VENCIDAS, pager().getCurrentItem());

        pager().setCurrentItem(AbasApp.ABA_HOME, false);
        idle();
        card(1).findViewById(R.id.layout_linha_1).performClick();
        idle();
        assertEquals(AbasApp.ABA_CONTAS_A_PAGAR, pager().getCurrentItem());
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_mes_menu);
        // getMes().ordinal() is zero-based, hence getMonthOfYear() - 1.
        assertEquals(HOJE.plusMonths(1).getMonthOfYear() - 1, ((MesSpinner) spinner.getSelectedItem()).getMes().ordinal());
        assertEquals(2, lista(R.id.rv_proximas_contas).getAdapter().getItemCount());
    }

    @Test
    public void proximasMostraContasDoMesEscolhidoComAsRecorrentes() {
        salvarContasDoCenario();
        abrir();
        aba(AbasApp.ABA_CONTAS_A_PAGAR);
        // This month has Internet and Academia to pay.
        assertEquals(2, lista(R.id.rv_proximas_contas).getAdapter().getItemCount());

        ((Spinner) activity.findViewById(R.id.spinner_mes_menu)).setSelection(2);
        idle();
        // Spinner position 2 is a month where only the monthly Academia is due.
        assertEquals(1, lista(R.id.rv_proximas_contas).getAdapter().getItemCount());
        assertNotNull(linha(R.id.rv_proximas_contas, "Academia"));
    }

    @Test
    public void listasVaziasMostramSuasMensagens() {
        abrir();
        // With no accounts, the empty-list message of each of the three lists is visible.
        for (int id : new int[]{R.id.text_sem_contas_a_vencer, R.id.text_sem_contas_vencidas, R.id.text_sem_contas_pagas}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void pesquisaFiltraCadaListaEAvisaQuandoNadaEncontra() {
        salvarContasDoCenario();
        abrir();
        // aba, lista, mensagem sem resultado, contas "Academia" na lista
        int[][] casos = {
                {AbasApp.ABA_CONTAS_A_PAGAR, R.id.rv_proximas_contas, R.id.text_pesquisa__proximas_contas, 1},
                {AbasApp.ABA_CONTAS_VENCIDAS, R.id.rv_contas_vencidas, R.id.text_pesquisa_vencidas, 2},
                {AbasApp.ABA_CONTAS_PAGAS, R.id.rv_contas_pagas, R.id.text_pesquisa_pagas, 0}};
        // "ACAD" finds Academia regardless of case: one current occurrence to pay, two overdue,
        // none paid. A query with no match empties the list and shows that tab's no-result text.
        for (int[] caso : casos) {
            aba(caso[0]);
            pesquisar("ACAD");
            assertEquals(caso[3], lista(caso[1]).getAdapter().getItemCount());
            pesquisar("nada assim");
            assertEquals(0, lista(caso[1]).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, activity.findViewById(caso[2]).getVisibility());
        }
        // Depois de informar o pagamento em "A pagar", a pesquisa não acha mais a conta paga
        aba(AbasApp.ABA_CONTAS_A_PAGAR);
        // Clears the filter first so the Academia row is present to click.
        pesquisar("");
        escolherNoMenu(linha(R.id.rv_proximas_contas, "Academia"), R.id.item_informar_pagamento);
        confirmarData(R.string.informar_data_pagamento);
        pesquisar("ACAD");
        // Once paid, the occurrence no longer appears among accounts to pay, even with a matching
        // query.
        assertEquals(0, lista(R.id.rv_proximas_contas).getAdapter().getItemCount());
    }

    @Test
    public void pagamentoInformadoMoveContaParaPagasEAtualizaResumo() {
        salvarContasDoCenario();
        abrir();
        aba(AbasApp.ABA_CONTAS_A_PAGAR);
        escolherNoMenu(linha(R.id.rv_proximas_contas, "Academia"), R.id.item_informar_pagamento);
        // Paying from the to-pay tab opens a dialog titled informar_data_pagamento, while paying
        // from the overdue tab uses informar_pagamento. confirmarData finds each dialog by that
        // title.
        confirmarData(R.string.informar_data_pagamento);
        aba(AbasApp.ABA_CONTAS_VENCIDAS);
        escolherNoMenu(linha(R.id.rv_contas_vencidas, "Luz"), R.id.item_informar_pagamento);
        confirmarData(R.string.informar_pagamento);

        // Paid: Água, Academia and Luz. To pay: only Internet. Overdue: the two older Academia
        // occurrences. The summary counter follows with 3.
        assertEquals(3, lista(R.id.rv_contas_pagas).getAdapter().getItemCount());
        assertEquals(1, lista(R.id.rv_proximas_contas).getAdapter().getItemCount());
        assertEquals(2, lista(R.id.rv_contas_vencidas).getAdapter().getItemCount());
        assertEquals("3", texto(card(0), R.id.contador3));
    }

    @Test
    public void excluiContaAvulsaUmaOcorrenciaOuTodasDaRecorrenteEContaPaga() {
        salvarContasDoCenario();
        abrir();
        aba(AbasApp.ABA_CONTAS_A_PAGAR);
        // POSITIVE on a recurring account removes only this occurrence: the overdue list keeps 3
        // items, and next month still has Academia and Escola.
        excluir(R.id.rv_proximas_contas, "Academia", DialogInterface.BUTTON_POSITIVE);
        assertNull(linha(R.id.rv_proximas_contas, "Academia"));
        assertEquals(3, lista(R.id.rv_contas_vencidas).getAdapter().getItemCount());
        assertEquals(2, db.buscarContasAVencer(HOJE.plusMonths(1).getMonthOfYear(), HOJE.plusMonths(1).getYear()).size());

        excluir(R.id.rv_proximas_contas, "Internet", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(R.id.rv_proximas_contas).getAdapter().getItemCount());

        aba(AbasApp.ABA_CONTAS_VENCIDAS);
        // NEGATIVE on a recurring account removes every occurrence: overdue drops to Luz alone,
        // and two months ahead nothing is left to pay.
        excluir(R.id.rv_contas_vencidas, "Academia", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, lista(R.id.rv_contas_vencidas).getAdapter().getItemCount());
        assertEquals(0, db.buscarContasAVencer(HOJE.plusMonths(2).getMonthOfYear(), HOJE.plusMonths(2).getYear()).size());

        aba(AbasApp.ABA_CONTAS_PAGAS);
        excluir(R.id.rv_contas_pagas, "Água", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(R.id.rv_contas_pagas).getAdapter().getItemCount());
        // Deleting the only paid account brings the summary's paid counter to 0.
        assertEquals("0", texto(card(0), R.id.contador3));
    }

    @Test
    public void vencidasEPagasComDetalheDaConta() {
        salvarContasDoCenario();
        abrir();
        // The overdue list is reachable by id without switching tabs, and it holds Luz and two
        // Academia occurrences.
        assertEquals(3, lista(R.id.rv_contas_vencidas).getAdapter().getItemCount());
        aba(AbasApp.ABA_CONTAS_PAGAS);
        escolherNoMenu(linha(R.id.rv_contas_pagas, "Água"), R.id.item_detalhar);
        AlertDialog detalhe = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Água", ((TextView) detalhe.findViewById(R.id.text_descricao)).getText().toString());
        // The detail dialog shows the description and the value in the same currency format as the
        // lists.
        assertEquals(moeda("20"), ((TextView) detalhe.findViewById(R.id.text_valor)).getText().toString());
    }

    /** Uma avulsa deste mês, uma mensal desde dois meses atrás, uma vencida e uma paga. */
    private void salvarContasDoCenario() {
        salvar("Internet", HOJE, "100", TipoRepeticao.NUNCA, null);
        salvar("Academia", HOJE.minusMonths(2), "50", TipoRepeticao.MENSALMENTE, null);
        salvar("Luz", HOJE.minusDays(1), "30", TipoRepeticao.NUNCA, null);
        salvar("Água", HOJE, "20", TipoRepeticao.NUNCA, HOJE);
        // Escola gives next month a second item besides the Academia occurrence.
        salvar("Escola", HOJE.plusMonths(1), "70", TipoRepeticao.NUNCA, null);
    }

    private void salvar(String descricao, DateTime vencimento, String valor, TipoRepeticao repeticao, DateTime pagamento) {
        Conta conta = new Conta();
        conta.setDescricao(descricao);
        conta.setCategoria("Casa");
        conta.setVencimento(vencimento.toDate());
        conta.setValor(new BigDecimal(valor));
        conta.setTipoRepeticao(repeticao);
        // A null payment date leaves the account unpaid, and a date marks it as paid on that day.
        conta.setPagamento(pagamento == null ? null : pagamento.toDate());
        db.salvarConta(conta);
    }

    private void abrir() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup lets work posted during creation fill the lists.
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Digita o texto na pesquisa da toolbar. */
    private void pesquisar(String texto) {
        SearchView busca = (SearchView) MenuItemCompat.getActionView(
                ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        // submit is false, so the filtering comes from the query-text change alone.
        busca.setQuery(texto, false);
        idle();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.view_pager);
    }

    private void aba(int posicao) {
        // Switching without smooth scroll moves to the page at once; idling then lets the tab's
        // reaction run.
        pager().setCurrentItem(posicao, false);
        idle();
    }

    private RecyclerView lista(int id) {
        // Idles before each lookup so pending adapter updates are applied to the returned list.
        idle();
        return (RecyclerView) activity.findViewById(id);
    }

    private View card(int posicao) {
        // In these tests, summary position 0 is the current month, 1 is next month and 2 is the
        // overdue total.
        return lista(R.id.rv_resumo).findViewHolderForAdapterPosition(posicao).itemView;
    }

    private View linha(int lista, String descricao) {
        RecyclerView rv = lista(lista);
        // Only bound holders are checked. Returns null when no row shows the description, which
        // the deletion asserts rely on.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View linha = rv.findViewHolderForAdapterPosition(i).itemView;
            if (descricao.equals(texto(linha, R.id.descricao))) return linha;
        }
        return null;
    }

    private static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String moeda(String valor) {
        // Formats with the activity's configured locale so the text matches what the cards
        // display.
        return Utils.formatarMonetario(new BigDecimal(valor), activity.getResources().getConfiguration().locale);
    }

    /** Toca a linha e escolhe o item no menu popup que ela abre. */
    private void escolherNoMenu(View linha, int itemId) {
        // Each list uses its own row layout id, so whichever of the three is present in the row is
        // clicked to open its popup.
        for (int id : new int[]{R.id.linha_conta_layout, R.id.linha_conta_vencida_layout, R.id.linha_conta_paga_layout}) {
            if (linha.findViewById(id) != null) linha.findViewById(id).performClick();
        }
        idle();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> janelas = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The popup is the newest window added to the window manager, and its menu is the first
        // ListView found inside it.
        ListView menu = encontrarLista(janelas.get(janelas.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    private static ListView encontrarLista(View view) {
        // Depth-first search through the view tree; returns null if no ListView exists.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView lista = encontrarLista(((ViewGroup) view).getChildAt(i));
                if (lista != null) return lista;
            }
        }
        return null;
    }

    private void confirmarData(int titulo) {
        // The dialog fragment is tagged with its title string, and its dialog is the framework
        // android.app.AlertDialog, not the support one.
        DialogFragment dialogo = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(titulo));
        ((android.app.AlertDialog) dialogo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void excluir(int lista, String descricao, int botao) {
        escolherNoMenu(linha(lista, descricao), R.id.item_excluir);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        idle();
    }
}
