/*
 * Builds the three cards of the home summary from DatabaseHelper queries and hands them to
 * ResumoAdapter. onCreateView creates the adapter empty and wires it to the host activity;
 * onResume and contaPaga both rebuild the whole list through atualizarResumo, which fills each
 * card row by row with preencherLinha. Each row holds the formatted sum of a list of contas, their
 * count and a text colour.
 */
package br.com.quataro.quataro.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.adapters.ResumoAdapter;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.Meses;
import br.com.quataro.quataro.models.ResumoContas;
import br.com.quataro.quataro.models.TipoResumo;
import br.com.quataro.quataro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Aba inicial: resumo do mês corrente, dos próximos meses e do total de contas vencidas.
 */
public class ResumoFragment extends Fragment implements ProximasContasFragment.PagamentoInformadoListeter {

    /**
     * Parsed once when the class loads and shared by every row of the same kind.
     */
    private static final int COR_A_PAGAR = Color.parseColor("#1565C0");
    private static final int COR_VENCIDAS = Color.parseColor("#C62828");
    private static final int COR_PAGAS = Color.parseColor("#2E7D32");

    private ResumoAdapter resumoAdapter;
    private DatabaseHelper dbHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resumo, container, false);
        dbHelper = DatabaseHelper.getInstance(getContext());

        // Starts empty; the data arrives in onResume.
        resumoAdapter = new ResumoAdapter(getContext(), new ArrayList<ResumoContas>());
        // The host activity must implement both listener interfaces, or these casts throw
        // ClassCastException.
        resumoAdapter.setBotaoNavegacaoListener((ResumoAdapter.IBotaoNavegacaoListener) getActivity());
        resumoAdapter.setMostrarDetalhesValorListener((ResumoAdapter.MostrarDetalhesValorListener) getActivity());

        RecyclerView rvResumo = (RecyclerView) view.findViewById(R.id.rv_resumo);
        rvResumo.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResumo.setAdapter(resumoAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        atualizarResumo();
    }

    @Override
    public void contaPaga(Conta conta) {
        atualizarResumo();
    }

    private void atualizarResumo() {
        // Guards against contaPaga arriving before onCreateView has built the adapter.
        if (resumoAdapter == null) return;

        // All three rows of the first card use the current month and year.
        int mes = Utils.getMesCorrente();
        int ano = Utils.getAnoCorrente();
        List<ResumoContas> resumo = new ArrayList<>();

        ResumoContas mesCorrente = new ResumoContas();
        mesCorrente.setTipoResumo(TipoResumo.MES_CORRENTE);
        mesCorrente.setTitulo(getString(R.string.titulo_total_a_vencer));
        preencherLinha(mesCorrente, 1, getString(R.string.a_pagar), dbHelper.buscarContasAVencer(mes, ano), COR_A_PAGAR);
        preencherLinha(mesCorrente, 2, getString(R.string.vencidas), dbHelper.buscarContasVencidas(mes, ano), COR_VENCIDAS);
        preencherLinha(mesCorrente, 3, getString(R.string.pagas), dbHelper.buscarContasPagas(mes, ano), COR_PAGAS);
        resumo.add(mesCorrente);

        ResumoContas proximosMeses = new ResumoContas();
        proximosMeses.setTipoResumo(TipoResumo.PROXIMOS_MESES);
        proximosMeses.setTitulo(getString(R.string.titulo_proximos_meses));
        // Labels for the next three months; label i - 1 must describe the month reached by
        // plusMonths(i) in the loop below.
        List<String> meses = Utils.getMesesSeguintes(3);
        for (int i = 1; i <= 3; i++) {
            // plusMonths rolls the year over, so from month 11, i = 2 queries month 1 of the
            // following year.
            DateTime dtMes = Utils.DT_HOJE.plusMonths(i);
            preencherLinha(proximosMeses, i, meses.get(i - 1),
                    dbHelper.buscarContasAVencer(dtMes.getMonthOfYear(), dtMes.getYear()), COR_A_PAGAR);
        }
        // getMonthOfYear is 1-based, so subtracting 1 gives the Meses index; this relies on the
        // enum listing the twelve months in calendar order.
        proximosMeses.setMes1(Meses.values()[Utils.DT_HOJE.plusMonths(1).getMonthOfYear() - 1]);
        proximosMeses.setAno1(Utils.DT_HOJE.plusMonths(1).getYear());
        proximosMeses.setMes2(Meses.values()[Utils.DT_HOJE.plusMonths(2).getMonthOfYear() - 1]);
        proximosMeses.setAno2(Utils.DT_HOJE.plusMonths(2).getYear());
        proximosMeses.setMes3(Meses.values()[Utils.DT_HOJE.plusMonths(3).getMonthOfYear() - 1]);
        proximosMeses.setAno3(Utils.DT_HOJE.plusMonths(3).getYear());
        resumo.add(proximosMeses);

        ResumoContas totalVencidas = new ResumoContas();
        totalVencidas.setTipoResumo(TipoResumo.TOTAL_VENCIDAS);
        totalVencidas.setTitulo(getString(R.string.titulo_total_vencida));
        // The query without arguments is not limited to one month, so this card totals every
        // overdue conta.
        List<Conta> vencidas = dbHelper.buscarContasVencidas();
        preencherLinha(totalVencidas, 1, getString(R.string.total_vencido), vencidas, COR_VENCIDAS);
        if (vencidas.isEmpty()) {
            totalVencidas.setMensagemUsuario(getString(R.string.sem_contas_vencidas_resumo));
        }
        resumo.add(totalVencidas);

        resumoAdapter.setResumo(resumo);
    }

    private void preencherLinha(ResumoContas resumoContas, int linha, String titulo, List<Conta> contas, int cor) {
        // Example: contas of 10.50 and 4.50 sum to 15.00, formatted in the device locale, with
        // count 2; an empty list still fills the row, with count 0.
        String valor = Utils.formatarMonetario(Utils.somarTotal(contas), getResources().getConfiguration().locale);
        switch (linha) {
            case 1:
                resumoContas.setTitulo1(titulo);
                resumoContas.setValor1(valor);
                resumoContas.setContador1(contas.size());
                resumoContas.setColorTexto1(cor);
                break;
            case 2:
                resumoContas.setTitulo2(titulo);
                resumoContas.setValor2(valor);
                resumoContas.setContador2(contas.size());
                resumoContas.setColorTexto2(cor);
                break;
            // Any linha other than 1 or 2 fills the third row.
            default:
                resumoContas.setTitulo3(titulo);
                resumoContas.setValor3(valor);
                resumoContas.setContador3(contas.size());
                resumoContas.setColorTexto3(cor);
        }
    }
}
