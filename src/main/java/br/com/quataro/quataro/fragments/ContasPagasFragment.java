/*
 * Shows the paid bills from the shared database helper in a searchable list, with a message when
 * the list is empty. The list is loaded in onCreate and handed to the adapter in onCreateView.
 * When another screen reports a payment through contaPaga, the list is reloaded. Delete requests
 * from the adapter are confirmed in a dialog. The bill is then deleted or, if it is recurring,
 * marked excluded, then passed to an optional outside listener before the list reloads.
 */
package br.com.quataro.quataro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import br.com.quataro.quataro.adapters.ContaPagaAdapter;
import br.com.quataro.quataro.adapters.ProximaContaAdapter;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.utils.Utils;

import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.List;

public class ContasPagasFragment extends Fragment implements ProximasContasFragment.PagamentoInformadoListeter, ProximaContaAdapter.ExclusaoContaListener {

    private AdView mAdView;

    private DatabaseHelper dbHelper;
    /**
     * Full list from the database; search always filters this list, while the adapter may be
     * showing only a filtered subset.
     */
    private List<Conta> contasPagas;

    private ContaPagaAdapter contaPagaAdapter;

    private ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        dbHelper = DatabaseHelper.getInstance(getContext());

        // Queries the database only while the field is still null, so a list this instance already
        // holds is kept.
        if(contasPagas == null){
            contasPagas = dbHelper.buscarContasPagas();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contas_pagas, container, false);

        //LISTA
        RecyclerView rvContas = (RecyclerView) view.findViewById(R.id.rv_contas_pagas);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        rvContas.addItemDecoration(itemDecoration);

        //MENSAGEM DE LISTA VAZIA
        TextView textSemContas = (TextView) view.findViewById(R.id.text_sem_contas_pagas);
        textSemContas.setVisibility(View.GONE);

        // Runs before the adapter is built; the message becomes visible when contasPagas is null
        // or has no items.
        mostrarMensagemListaVazia(view);

        contaPagaAdapter = new ContaPagaAdapter(getContext(), contasPagas);
        contaPagaAdapter.setExclusaoContaListener(this);

        rvContas.setAdapter(contaPagaAdapter);
        rvContas.setLayoutManager(new LinearLayoutManager(view.getContext()));

        return view;
    }

    /**
     * getView() returns null once the fragment has no view, so callers may pass null and nothing
     * happens.
     */
    private void mostrarMensagemListaVazia(@Nullable View view) {
        if(view == null){
            return;
        }

        TextView textSemContas = (TextView) view.findViewById(R.id.text_sem_contas_pagas);
        textSemContas.setVisibility(View.GONE);

        if(contasPagas == null || contasPagas.isEmpty()){
            textSemContas.setVisibility(View.VISIBLE);
        }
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
                // The no-results text is found in the activity's layout, not in this fragment's
                // view.
                TextView textNenhumResultado = (TextView) getActivity().findViewById(R.id.text_pesquisa_pagas);
                textNenhumResultado.setVisibility(View.GONE);

                // Filtering always starts from the full contasPagas, so shortening the query
                // widens the results again.
                List<Conta> filteredModelList = Utils.filtrarListaContas(contasPagas, query);

                // Only the adapter receives the filtered list; contasPagas stays complete for the
                // next query.
                contaPagaAdapter.setContas(filteredModelList);

                if(filteredModelList.isEmpty()){
                    textNenhumResultado.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });
    }

    /**
     * Skips the reload when onCreate or onCreateView has not run yet, so a payment reported before
     * the view exists changes nothing here.
     */
    private void atualizarListaContasPagas(){
        if(dbHelper != null && contaPagaAdapter != null) {
            contasPagas = dbHelper.buscarContasPagas();

            contaPagaAdapter.setContas(contasPagas);

            mostrarMensagemListaVazia(getView());
        }
    }

    /**
     * A recurring bill (repetition other than NUNCA) that has an origin id is kept with an
     * exclusion date; any other bill is deleted from the database. Example: a monthly bill with
     * origin id 5 is updated, while a one-time bill is removed.
     */
    private void excluirConta(Conta conta) {
        if(!TipoRepeticao.NUNCA.equals(conta.getTipoRepeticao()) &&
                conta.getIdContaOrigem() != null) {
            conta.setDataExclusao(new Date());

            dbHelper.atualizarConta(conta);
        }else{
            dbHelper.excluirConta(conta);
        }

        // The outside listener is told only after the database write, and before this list
        // reloads.
        if (exclusaoContaListener != null) {
            exclusaoContaListener.exclusaoSolicitada(conta);
        }

        atualizarListaContasPagas();
    }

    private void mostrarMensagemConfirmarExclusao(final Conta conta){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setMessage("Deseja EXCLUIR a conta '" + conta.getDescricao().toUpperCase() + "'?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                excluirConta(conta);
            }
        });

        // Cancelar has no listener, so the dialog closes and nothing is deleted.
        builder.setNeutralButton("Cancelar", null);

        builder.show();
    }

    @Override
    public void contaPaga(Conta contaPaga) {
        // Called when a payment is recorded elsewhere; the newly paid bill shows after the reload.
        atualizarListaContasPagas();
    }

    @Override
    public void exclusaoSolicitada(Conta conta) {
        mostrarMensagemConfirmarExclusao(conta);
    }

    public void setExclusaoContaListener(ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener) {
        this.exclusaoContaListener = exclusaoContaListener;
    }

}
