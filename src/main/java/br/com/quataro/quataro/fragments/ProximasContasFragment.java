/*
 * Shows the Conta entries that buscarContasAVencer returns for one month and year, in a
 * RecyclerView backed by ProximaContaAdapter, and lets the user change month, search, record
 * payments and delete entries. onCreate loads the current month, onActivityCreated builds the
 * adapter and the month Spinner taken from the host activity, and onCreateOptionsMenu adds the
 * search box and applies a month passed in the intent. After that, picking a month, resuming,
 * paying or deleting reloads the shared contas field from the database and hands it to the
 * adapter. The adapter calls back into this fragment for payments and delete requests, and the
 * fragment forwards results to listeners set from outside.
 */
package br.com.quataro.quataro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.adapters.ProximaContaAdapter;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.helpers.ContaHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.MesSpinner;
import br.com.quataro.quataro.models.Meses;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.utils.Utils;

import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.List;

public class ProximasContasFragment extends Fragment implements ProximaContaAdapter.OnDataPagamentoInformadoListener, ProximaContaAdapter.ExclusaoContaListener {

    /**
     * Created in onActivityCreated, so every method that calls setContas depends on that step
     * having run first.
     */
    private ProximaContaAdapter contasAdapter;
    private Spinner mesesSpinnerMenu;
    /**
     * Notified after a payment, together with notificarAbaContasPagasListener; either one may stay
     * null.
     */
    private PagamentoInformadoListeter pagamentoInformadoListeter;
    /**
     * An external listener told after a deletion has been carried out; it is a different object
     * from this fragment, which receives the adapter's own delete requests.
     */
    private ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener;
    private DatabaseHelper dbHelper;
    private AdView mAdView;
    private PagamentoInformadoListeter notificarAbaContasPagasListener;
    /**
     * The full unfiltered list for the selected month; searching sends a filtered copy to the
     * adapter but leaves this field as it is.
     */
    private List<Conta> contas;
    private ContaHelper contaHelper;
    private String searchQuery = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        dbHelper = DatabaseHelper.getInstance(getContext());
        if (contas==null) {
            // Preloads the current month so the adapter has data before the month spinner exists.
            contas = dbHelper.buscarContasAVencer(Utils.getMesCorrente(), Utils.getAnoCorrente());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_proximas_contas, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        atualizarListaContas();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView rvContas = (RecyclerView) getView().findViewById(R.id.rv_proximas_contas);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getView().getContext(), DividerItemDecoration.VERTICAL);
        rvContas.addItemDecoration(itemDecoration);

        // The message is shown before the adapter exists; getMesCorrente is 1-based, so
        // subtracting 1 gives the Meses index, for example month 1 gives index 0.
        if (contas == null || contas.isEmpty()) {
            mostrarMensagemSemContasAVencer(Meses.values()[Utils.getMesCorrente() - 1].getDescricao());
        }

        contaHelper = new ContaHelper(contas);
        contasAdapter = new ProximaContaAdapter(getContext(), contas);
        // Registering this fragment routes the adapter's payment and delete events to
        // dataPagamentoInformado and exclusaoSolicitada.
        contasAdapter.setDataPagamentoInformadoListener(this);
        contasAdapter.setExclusaoContaListener(this);
        rvContas.setAdapter(contasAdapter);
        rvContas.setLayoutManager(new LinearLayoutManager(getContext()));

        prepararSpinnerMeses();


        // The button belongs to the host activity layout, not to this fragment's view.
        final FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        rvContas.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (positive dy) hides the button and scrolling up shows it again.
                // When dy is 0 nothing changes.
                if (dy > 0) {
                    if (fab.isShown()) {
                        fab.hide();
                    }
                } else if (dy < 0) {
                    if (!fab.isShown()) {
                        fab.show();
                    }
                }
            }
        });
    }

    public void setPagamentoInformadoListeter(PagamentoInformadoListeter pagamentoInformadoListeter) {
        this.pagamentoInformadoListeter = pagamentoInformadoListeter;
    }

    public void setExclusaoContaListener(ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener) {
        this.exclusaoContaListener = exclusaoContaListener;
    }

    private void excluirConta(Conta conta, boolean excluirTodasRecorrente) {
        // An entry with no id of its own but with an origin id is handled through the recurring
        // origin. Deleting all removes the origin record, while deleting only this one stamps
        // dataExclusao on the entry and saves it.
        if (conta.getId() == null && conta.getIdContaOrigem()!=null) {
            if (excluirTodasRecorrente) {
                Conta contaRecorrente = dbHelper.buscarContaPorId(conta.getIdContaOrigem());
                dbHelper.excluirConta(contaRecorrente);
            } else {
                conta.setDataExclusao(new Date());
                dbHelper.salvarConta(conta);
            }
        } else {
            dbHelper.excluirConta(conta);
        }

        // Runs after the database change, so the external listener sees the entry already removed
        // or marked.
        if (exclusaoContaListener != null) {
            exclusaoContaListener.exclusaoSolicitada(conta);
        }

        // Reloads from the database for the month shown in the spinner instead of removing the
        // item from the in-memory list.
        atualizarListaContas();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);

        MenuItem miSearch = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(miSearch);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                boolean filtrou = false;
                // With an empty list the search does nothing and returns false, so the no-results
                // text is not touched.
                if (contas.size() != 0) {

                    TextView textNenhumResultado = (TextView) getActivity().findViewById(R.id.text_pesquisa__proximas_contas);
                    textNenhumResultado.setVisibility(View.GONE);

                    // Only the adapter receives the filtered list; contas stays complete, so each
                    // later query filters from the full month again.
                    final List<Conta> filteredModelList = Utils.filtrarListaContas(contas, query);

                    contasAdapter.setContas(filteredModelList);

                    if (filteredModelList.isEmpty()) {
                        textNenhumResultado.setVisibility(View.VISIBLE);
                    }
                    filtrou = true;
                }

                // true only when a filter was applied.
                return filtrou;
            }
        });

        // Called here because the month intent extra can only be applied once the spinner and its
        // adapter exist.
        selecionarMes();
    }

    private void selecionarMes() {

        // The month to select arrives in the intent extra "query", before the first '/'
        String query = getActivity().getIntent().getStringExtra("query");
        // Removing the extra means a later rebuild of the menu will not force the same month
        // again.
        getActivity().getIntent().removeExtra("query");
        if (query != null && !query.isEmpty()) {
            MesSpinner mesSpinner = new MesSpinner();
            // The number is used directly as a Meses index, without the -1 applied to
            // getMesCorrente elsewhere.
            Meses mes = Meses.values()[Integer.valueOf(query.split("/")[0])];

            mesSpinner.setMes(mes);
            mesSpinner.setDescricao(Utils.getMesI18n(mes.ordinal(), getResources(), getContext().getPackageName()));

            if (mesesSpinnerMenu != null) {
                ArrayAdapter<MesSpinner> adapter = (ArrayAdapter<MesSpinner>) mesesSpinnerMenu.getAdapter();
                // getPosition finds the entry by MesSpinner equality, so the new object must match
                // an existing spinner item. Changing the selection triggers onItemSelected, which
                // reloads the list.
                mesesSpinnerMenu.setSelection(adapter.getPosition(mesSpinner));
            }
        }
    }

    private void prepararSpinnerMeses() {
        // Looked up in the activity, so it can be null when the activity layout has no such
        // spinner. In that case atualizarListaContas also does nothing.
        mesesSpinnerMenu = (Spinner) getActivity().findViewById(R.id.spinner_mes_menu);

        if (mesesSpinnerMenu != null) {

            mesesSpinnerMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    TextView textMensagem = (TextView) getActivity().findViewById(R.id.text_sem_contas_a_vencer);
                    textMensagem.setVisibility(View.INVISIBLE);

                    MesSpinner selectedItem = (MesSpinner) adapterView.getSelectedItem();

                    String descricao = selectedItem.getDescricao();
                    // The year is taken from the text after the first '/' in the description, for
                    // example "abc/7" gives 7. A description without '/' falls back to the current
                    // year.
                    String ano = descricao.indexOf('/') < 0 ? String.valueOf(Utils.getAnoCorrente()) : descricao.substring(descricao.indexOf('/')+1);
                    // ordinal()+1 turns the zero-based enum position into the 1-based month the
                    // query expects, for example ordinal 0 gives month 1.
                    contas = dbHelper.buscarContasAVencer(selectedItem.getMes().ordinal()+1, Integer.valueOf(ano));
                    contasAdapter.setContas(contas);

                    if (contas == null  || contas.isEmpty()) {
                        // Uses the full spinner description, year included, in the message, while
                        // atualizarListaContas uses only the month's own description.
                        mostrarMensagemSemContasAVencer(descricao);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The listener is attached before the adapter, so selection events raised once the
            // adapter is set already reach it.
            ArrayAdapter<MesSpinner> adapter = new ArrayAdapter(getContext(), R.layout.spinner_toobar_layout, Utils.getMesesOrdenado(getResources(), getContext().getPackageName()));
            adapter.setDropDownViewResource(R.layout.spinner_toobar_itens_layout);
            mesesSpinnerMenu.setAdapter(adapter);


        }
    }

    @Override
    public void dataPagamentoInformado(Conta conta) {
        // The payment is stored and the list reloaded before the listeners run, so they observe
        // the entry as paid.
        dbHelper.efetuarPagamento(conta);
        atualizarListaContas();

        if (pagamentoInformadoListeter != null) {
            pagamentoInformadoListeter.contaPaga(conta);
        }

        if (notificarAbaContasPagasListener != null) {
            notificarAbaContasPagasListener.contaPaga(conta);
        }
    }

    private void atualizarListaContas() {
        // Without a spinner or a selected item there is no month to query, and the current list
        // stays as it is.
        if (mesesSpinnerMenu != null && mesesSpinnerMenu.getSelectedItem() != null) {
            MesSpinner selectedItem = (MesSpinner) mesesSpinnerMenu.getSelectedItem();
            String descricao = selectedItem.getDescricao();
            // Same year rule as in onItemSelected: the text after '/' if present, otherwise the
            // current year.
            String ano = descricao.indexOf('/') >= 0 ? descricao.substring(descricao.indexOf('/')+1) : String.valueOf(Utils.getAnoCorrente());

            contas = dbHelper.buscarContasAVencer(selectedItem.getMes().ordinal() + 1, Integer.valueOf(ano));
            contasAdapter.setContas(contas);

            // Unlike onItemSelected, this also hides the message when entries exist, using GONE
            // rather than INVISIBLE.
            if (contas.isEmpty()) {
                mostrarMensagemSemContasAVencer(selectedItem.getMes().getDescricao());
            } else {
                ocultarMensagemSemContasAVencer();
            }
        }
    }

    private void mostrarMensagemSemContasAVencer(String mes) {
        TextView textMensagem = (TextView) getActivity().findViewById(R.id.text_sem_contas_a_vencer);
        textMensagem.setVisibility(View.VISIBLE);
        String texto = String.format(getResources().getString(R.string.sem_contas_a_vencer_em), mes);
        textMensagem.setText(texto);
    }

    private void ocultarMensagemSemContasAVencer() {
        TextView textMensagem = (TextView) getActivity().findViewById(R.id.text_sem_contas_a_vencer);
        textMensagem.setVisibility(View.GONE);

    }

    private void mostrarMensagemConfirmarExclusao(final Conta conta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        String msg = String.format(getResources().getString(R.string.deseja_excluir_conta), conta.getDescricao().toUpperCase());
        builder.setMessage(msg);

        // An entry counts as recurring only when it has an origin and its repetition type is not
        // NUNCA. Otherwise a single yes button deletes it.
        boolean contaRecorrente = conta.getIdContaOrigem() != null && !TipoRepeticao.NUNCA.equals(conta.getTipoRepeticao());
        if (contaRecorrente) {

            // The repetition label is found by using the lowercase TipoRepeticao description as a
            // string resource name, so a matching string resource has to exist.
            String repeticao = getResources().getString(getResources().getIdentifier(conta.getTipoRepeticao().getDescricao().toLowerCase(), "string", getContext().getPackageName()));
            msg = String.format(getResources().getString(R.string.mensagem_excluir_conta_recorrente), conta.getDescricao().toUpperCase(), repeticao.toLowerCase());
            builder.setMessage(msg);

            // The negative button deletes the whole series and the positive one deletes only this
            // entry; both go through excluirConta with the matching flag.
            builder.setNegativeButton(getResources().getString(R.string.excluir_todas), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    excluirConta(conta, true);
                }
            });

            builder.setPositiveButton(getResources().getString(R.string.excluir_somente_esta), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    excluirConta(conta, false);
                }
            });
        } else {
            builder.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    excluirConta(conta, false);
                }
            });
        }

        // A null listener means cancel only closes the dialog.
        builder.setNeutralButton(getResources().getString(R.string.cancelar), null);
        builder.show();
    }

    public void setNotificarAbaContasPagasListener(PagamentoInformadoListeter notificarAbaContasPagasListener) {
        this.notificarAbaContasPagasListener = notificarAbaContasPagasListener;
    }

    @Override
    public void exclusaoSolicitada(Conta conta) {
        // Reached from the adapter. A confirmation dialog always comes first, and the actual
        // deletion happens only from its buttons.
        mostrarMensagemConfirmarExclusao(conta);
    }

    public interface PagamentoInformadoListeter {
        void contaPaga(Conta conta);
    }
}
