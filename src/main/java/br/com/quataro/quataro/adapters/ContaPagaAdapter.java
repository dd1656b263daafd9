/*
 * Lists paid bills in a RecyclerView, showing the category, the description, a localized line with
 * the payment date, and the value formatted as money for the device locale. Tapping a row opens a
 * popup menu that either shows a DetalheContaDialog for that bill or passes the bill to the
 * ExclusaoContaListener borrowed from ProximaContaAdapter. The adapter gives its context and
 * listener to each ViewHolder when the holder is created. Each bind stores the bill in its holder,
 * so menu actions act on the row currently shown. The context passed to the constructor must be an
 * AppCompatActivity, because the detail dialog is shown through its support fragment manager.
 */
package br.com.quataro.quataro.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.dialogs.DetalheContaDialog;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.utils.Utils;

import java.util.List;

public class ContaPagaAdapter extends RecyclerView.Adapter<ContaPagaAdapter.ViewHolder> {
    private List<Conta> contasList;
    private Context mContext;
    /**
     * Handed to each ViewHolder at creation, so setExclusaoContaListener must run before rows are
     * created for them to receive it.
     */
    private ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener;

    public ContaPagaAdapter(Context context, List<Conta> contas) {
        contasList = contas;
        mContext = context;
    }

    private Context getContext(){
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contasView = LayoutInflater.from(context).inflate(R.layout.contas_pagas_row, parent, false);
        // Passes the adapter's constructor context rather than the parent's, because the holder
        // later casts it to AppCompatActivity.
        ViewHolder viewHolder = new ViewHolder(contasView, mContext, exclusaoContaListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Conta conta = contasList.get(position);
        holder.setConta(conta);

        TextView textView = holder.categoriaText;
        textView.setText(conta.getCategoria());

        textView = holder.descricaoText;
        textView.setText(conta.getDescricao());

        textView = holder.textDadosPagamento;
        // The date and the amount both use the locale of the current resource configuration, so
        // formatting follows the device language.
        String dataPagamento = Utils.dateToString(conta.getPagamento(), mContext.getResources().getConfiguration().locale);
        // The pagamento_efetuado_em string is a format pattern, and its placeholder receives the
        // formatted payment date.
        String sTextoPagamento = String.format(getContext().getResources().getString(R.string.pagamento_efetuado_em), dataPagamento);
        textView.setText(sTextoPagamento);

        textView = holder.valorText;
        textView.setText(Utils.formatarMonetario(conta.getValor(), mContext.getResources().getConfiguration().locale));
    }

    public void setExclusaoContaListener(ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener) {
        this.exclusaoContaListener = exclusaoContaListener;
    }

    @Override
    public int getItemCount() {
        return contasList.size();
    }

    /**
     * Replaces the list reference and redraws every row through notifyDataSetChanged.
     */
    public void setContas(List<Conta> contas){
        contasList = contas;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views and the bill bound to it. Only the row layout is registered for
     * clicks, so a tap anywhere on it opens the menu.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public final TextView categoriaText;
        public final TextView descricaoText;
        public final TextView valorText;
        public final TextView diaSemanaVencimentoText;
        public final TextView diaVencimentoText;
        public final TextView textDadosPagamento;
        public final LinearLayout linhaContaPagaLayout;
        private Conta conta;
        private ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener;
        private Context mContext;


        public Conta getConta() {
            return conta;
        }

        public void setConta(Conta conta) {
            this.conta = conta;
        }

        public ViewHolder(View itemView, Context context, ProximaContaAdapter.ExclusaoContaListener excluirContaListener) {
            super(itemView);

            mContext = context;

            categoriaText = (TextView) itemView.findViewById(R.id.categoria);
            descricaoText = (TextView) itemView.findViewById(R.id.descricao);
            valorText = (TextView) itemView.findViewById(R.id.valor);
            diaSemanaVencimentoText = (TextView) itemView.findViewById(R.id.dia_semana_vencimento);
            diaVencimentoText = (TextView) itemView.findViewById(R.id.dia_vencimento);
            // The payment text uses the view with id dias_para_vencimento from the row layout.
            textDadosPagamento = (TextView) itemView.findViewById(R.id.dias_para_vencimento);
            linhaContaPagaLayout = (LinearLayout) itemView.findViewById(R.id.linha_conta_paga_layout);
            linhaContaPagaLayout.setOnClickListener(this);
            exclusaoContaListener = excluirContaListener;
        }

        @Override
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_contas_pagas, popupMenu.getMenu());
            PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean resultado = false;
                    // Returns true only for the two handled items, which tells PopupMenu the click
                    // was consumed. Any other id falls through and returns false.
                    switch (item.getItemId()) {
                        case R.id.item_detalhar:
                            DetalheContaDialog detalheContaDialog = new DetalheContaDialog();
                            detalheContaDialog.setConta(conta);
                            // The informar_pagamento string serves as the fragment tag, and the
                            // cast fails unless mContext is an AppCompatActivity.
                            detalheContaDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), mContext.getResources().getString(R.string.informar_pagamento));
                            resultado = true;
                            break;
                        case R.id.item_excluir:
                            // Deletion itself is left to the listener, which receives the bill
                            // bound to this row at the moment the item is tapped.
                            exclusaoContaListener.exclusaoSolicitada(conta);
                            resultado = true;
                            break;
                    }

                    return resultado;
                }
            };

            popupMenu.setOnMenuItemClickListener(listener);

            popupMenu.show();
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
