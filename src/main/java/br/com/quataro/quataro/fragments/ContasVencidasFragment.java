/*
 * Shows the overdue bills in a searchable list, where the user can record a payment or delete a
 * bill. A payment is written to the database, then reported to up to two
 * PagamentoInformadoListeter objects, and then the list is rebuilt. A deletion is confirmed in a
 * dialog. For a recurring bill the dialog offers to delete the whole series or only this
 * occurrence. The list is fetched in onCreateView and again in every onResume. Most helpers use
 * the view fields bound in onCreateView, so they need the view to exist.
 */
package br.com.quataro.quataro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.adapters.ContaVencidaAdapter;
import br.com.quataro.quataro.adapters.ProximaContaAdapter;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.utils.Utils;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContasVencidasFragment extends Fragment
        implements ProximaContaAdapter.OnDataPagamentoInformadoListener,
        ProximaContaAdapter.ExclusaoContaListener {

    private DatabaseHelper dbHelper;

    private ProximasContasFragment.PagamentoInformadoListeter pagamentoInformadoListeter;
    /**
     * A second payment listener, set separately; when both are set, both get contaPaga for the
     * same bill.
     */
    private ProximasContasFragment.PagamentoInformadoListeter notificarAbaContasPagasListener;

    private ContaVencidaAdapter contaVencidaAdapter;
    private List<Conta> contasVencidas;
    /**
     * Kept as a field so mostrarMensagemListaVazia needs no view argument; it is bound in
     * onCreateView before any use.
     */
    private TextView textSemContasVencidas;

    private AdView mAdView;

    private ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = DatabaseHelper.getInstance(getContext());

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contas_vencidas, container, false);

        //LISTA
        RecyclerView rvContas = (RecyclerView) view.findViewById(R.id.rv_contas_vencidas);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        rvContas.addItemDecoration(itemDecoration);

        //MENSAGEM DE LISTA VAZIA
        textSemContasVencidas = (TextView) view.findViewById(R.id.text_sem_contas_vencidas);

        // Must run before the adapter is created so the adapter gets the loaded list.
        prepararContasVencidas();

        mostrarMensagemListaVazia();

        contaVencidaAdapter = new ContaVencidaAdapter(getContext(), contasVencidas);
        contaVencidaAdapter.setDataPagamentoInformadoListener(this);
        contaVencidaAdapter.setExclusaoContaListener(this);

        rvContas.setAdapter(contaVencidaAdapter);
        rvContas.setLayoutManager(new LinearLayoutManager(view.getContext()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the database each time the fragment resumes, which replaces any filtered
        // results shown by the adapter.
        atualizarListaContas();
    }

    private void mostrarMensagemListaVazia() {
        textSemContasVencidas.setVisibility(View.GONE);

        if(contasVencidas == null || contasVencidas.isEmpty()){
            textSemContasVencidas.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries only when the list is null or empty; a non-empty list is kept as it is.
     * dataPagamentoInformado relies on this by setting an empty list to force a new query.
     */
    private void prepararContasVencidas() {
        if(contasVencidas == null || contasVencidas.isEmpty()) {
            contasVencidas = dbHelper.buscarContasVencidas();
        }

        if(contasVencidas.isEmpty()){
            mostrarMensagemListaVazia();
        }
    }

    /**
     * Always queries the database; needs contaVencidaAdapter, so it may only run after
     * onCreateView.
     */
    private void atualizarListaContas(){
        contasVencidas = dbHelper.buscarContasVencidas();

        contaVencidaAdapter.setContas(contasVencidas);

        mostrarMensagemListaVazia();
    }

    public void setNotificarAbaContasPagasListener(ProximasContasFragment.PagamentoInformadoListeter notificarAbaContasPagasListener) {
        this.notificarAbaContasPagasListener = notificarAbaContasPagasListener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.main, menu);

        MenuItem miSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(miSearch);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                TextView textNenhumResultado = (TextView) getActivity().findViewById(R.id.text_pesquisa_vencidas);
                textNenhumResultado.setVisibility(View.GONE);

                // Filters the full contasVencidas, so clearing the query brings back every overdue
                // bill.
                List<Conta> filteredModelList = Utils.filtrarListaContas(contasVencidas, query);

                contaVencidaAdapter.setContas(filteredModelList);

                if(filteredModelList.isEmpty()){
                    textNenhumResultado.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Three cases. A bill without its own id but with an origin id either has its origin record
     * loaded and deleted (all occurrences), or is saved with an exclusion date (only this one).
     * Any other bill is deleted directly. Example: an occurrence with id null and origin 7 removes
     * record 7 when excluirTodasRecorrente is true.
     */
    private void excluirConta(Conta conta, boolean excluirTodasRecorrente) {
        if(conta.getId() == null && conta.getIdContaOrigem() != null) {
            if(excluirTodasRecorrente){
                Conta contaRecorrente = dbHelper.buscarContaPorId(conta.getIdContaOrigem());
                dbHelper.excluirConta(contaRecorrente);
            }else{
                conta.setDataExclusao(new Date());
                dbHelper.salvarConta(conta);
            }
        }else{
            dbHelper.excluirConta(conta);
        }

        if (exclusaoContaListener != null) {
            // The listener gets the bill that was shown, even when the origin record is the one
            // deleted.
            exclusaoContaListener.exclusaoSolicitada(conta);
        }

        atualizarListaContas();
    }

    private void mostrarMensagemConfirmarExclusao(final Conta conta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setMessage("Deseja EXCLUIR a conta '" + conta.getDescricao().toUpperCase() + "'?");

        // Recurring here means an origin id plus a repetition other than NUNCA. excluirConta
        // instead tests for a missing id, so an item with its own id is deleted directly whichever
        // button is chosen.
        boolean contaRecorrente =
                conta.getIdContaOrigem() != null &&
                        !TipoRepeticao.NUNCA.equals(conta.getTipoRepeticao());

        if (contaRecorrente) {
            // Replaces the simple question set above with one naming the repetition type.
            builder.setMessage("A conta '" + conta.getDescricao().toUpperCase() + "' é recorrente e se repete " +
                    conta.getTipoRepeticao().getDescricao().toLowerCase() +". O que deseja fazer?");

            // The negative button deletes the whole series and the positive one only this
            // occurrence.
            builder.setNegativeButton("EXCLUIR todas", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    excluirConta(conta, true);
                }
            });
            builder.setPositiveButton("EXCLUIR somente esta", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    excluirConta(conta, false);
                }
            });
        } else {
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    excluirConta(conta, false);
                }
            });
        }

        // Offered in both dialog forms; with no listener it only closes the dialog.
        builder.setNeutralButton("Cancelar", null);

        builder.show();
    }


    public void setExclusaoContaListener(ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener) {
        this.exclusaoContaListener = exclusaoContaListener;
    }

    @Override
    public void exclusaoSolicitada(Conta conta) {
        mostrarMensagemConfirmarExclusao(conta);
    }

    public void setPagamentoInformadoListeter(ProximasContasFragment.PagamentoInformadoListeter pagamentoInformadoListeter) {
        this.pagamentoInformadoListeter = pagamentoInformadoListeter;
    }

    /**
     * Order matters: the payment is written before the listeners are told, so screens that reload
     * from the database, such as the paid list, already see it.
     */
    @Override
    public void dataPagamentoInformado(Conta conta) {
        dbHelper.efetuarPagamento(conta);

        if(pagamentoInformadoListeter != null) {
            pagamentoInformadoListeter.contaPaga(conta);
        }

        if(notificarAbaContasPagasListener != null){
            notificarAbaContasPagasListener.contaPaga(conta);
        }

        // Clearing the list makes prepararContasVencidas query again; that helper shows the empty
        // message only when the new list is empty and never hides it.
        contasVencidas = new ArrayList<>();
        prepararContasVencidas();

        contaVencidaAdapter.setContas(contasVencidas);
    }

}
