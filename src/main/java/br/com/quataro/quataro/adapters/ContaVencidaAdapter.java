/*
 * Lists overdue bills in a RecyclerView, showing the category, the description, the value in local
 * currency, and a line counting the days since the due date. Tapping a row opens a popup menu with
 * three actions: record a payment date through a DatePickerFragment, open CadastrarContaActivity
 * to edit the bill, or ask the ExclusaoContaListener to delete it. Both listeners use types from
 * ProximaContaAdapter and are copied into each ViewHolder when it is created, so they must be set
 * before the RecyclerView creates rows. Each bind stores the bill in its holder, so every menu
 * action works on the bill currently displayed. The constructor context must be an
 * AppCompatActivity for the date picker to be shown.
 */
package br.com.quataro.quataro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.activities.CadastrarContaActivity;
import br.com.quataro.quataro.dialogs.DatePickerFragment;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.utils.Utils;

import java.util.List;

public class ContaVencidaAdapter extends RecyclerView.Adapter<ContaVencidaAdapter.ViewHolder> {

    private List<Conta> contasList;
    private Context mContext;
    /**
     * Passed to each date picker so the chosen payment date can be reported back together with the
     * bill.
     */
    private ProximaContaAdapter.OnDataPagamentoInformadoListener dataPagamentoInformadoListener;
    private ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener;

    public ContaVencidaAdapter(Context context, List<Conta> contas) {
        this.contasList = contas;
        mContext = context;
    }

    private Context getContext(){
        return mContext;
    }

    public ProximaContaAdapter.OnDataPagamentoInformadoListener getDataPagamentoInformadoListener() {
        return dataPagamentoInformadoListener;
    }

    public void setDataPagamentoInformadoListener(ProximaContaAdapter.OnDataPagamentoInformadoListener dataPagamentoInformadoListener) {
        this.dataPagamentoInformadoListener = dataPagamentoInformadoListener;
    }

    public ProximaContaAdapter.ExclusaoContaListener getExclusaoContaListener() {
        return exclusaoContaListener;
    }

    public void setExclusaoContaListener(ProximaContaAdapter.ExclusaoContaListener exclusaoContaListener) {
        this.exclusaoContaListener = exclusaoContaListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contasView = LayoutInflater.from(context).inflate(R.layout.contas_vencidas_row, parent, false);
        // Uses the constructor context rather than the parent's, because the holder casts it to
        // AppCompatActivity when showing the picker.
        ViewHolder viewHolder = new ViewHolder(contasView, mContext, dataPagamentoInformadoListener, exclusaoContaListener);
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

        textView = holder.diaParaVencimentoText;
        // The number of days between the due date and Utils.HOJE, as computed by
        // Utils.getDiferencaDataEmDias.
        int diasVenc = Utils.getDiferencaDataEmDias(conta.getVencimento(), Utils.HOJE);
        // The singular dia_vencido pattern is chosen only when the difference is exactly 1, and
        // dias_vencido otherwise, which includes 0. For 3 days, the text is the dias_vencido
        // pattern filled with "3", then " (", the localized due date and ")".
        textView.setText(
                ((diasVenc == 1) ? String.format(getContext().getResources().getString(R.string.dia_vencido), String.valueOf(diasVenc))
                        : String.format(getContext().getResources().getString(R.string.dias_vencido), String.valueOf(diasVenc)))
                        + " (" + Utils.dateToString(conta.getVencimento(), mContext.getResources().getConfiguration().locale) + ")");

        textView = holder.valorText;
        // The amount is formatted as money in the current resource configuration's locale.
        textView.setText(Utils.formatarMonetario(conta.getValor(), mContext.getResources().getConfiguration().locale));
    }

    @Override
    public int getItemCount() {
        return contasList.size();
    }

    /**
     * Holds the row's views, the bill bound to it, the context and the two listeners taken from
     * the adapter at creation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ProximaContaAdapter.OnDataPagamentoInformadoListener dataPagamentoInformadoListener;
        private ProximaContaAdapter.ExclusaoContaListener excluirContaListener;

        public final TextView categoriaText;
        public final TextView descricaoText;
        public final TextView valorText;
        public final TextView diaSemanaVencimentoText;
        public final TextView diaVencimentoText;
        public final TextView diaParaVencimentoText;
        private Conta conta;

        public Conta getConta() {
            return conta;
        }

        public void setConta(Conta conta) {
            this.conta = conta;
        }

        private TextView textDataPagamento;
        private Context mContext;


        public ViewHolder(View itemView, Context context, ProximaContaAdapter.OnDataPagamentoInformadoListener dataPagamentoInformadoListener, ProximaContaAdapter.ExclusaoContaListener excluirContaListener) {
            super(itemView);

            this.dataPagamentoInformadoListener = dataPagamentoInformadoListener;
            this.excluirContaListener = excluirContaListener;

            categoriaText = (TextView) itemView.findViewById(R.id.categoria);
            descricaoText = (TextView) itemView.findViewById(R.id.descricao);
            valorText = (TextView) itemView.findViewById(R.id.valor);
            diaSemanaVencimentoText = (TextView) itemView.findViewById(R.id.dia_semana_vencimento);
            diaVencimentoText = (TextView) itemView.findViewById(R.id.dia_vencimento);
            diaParaVencimentoText = (TextView) itemView.findViewById(R.id.dias_para_vencimento);
            // The whole row layout is the click target, so a tap anywhere on the row opens the
            // menu.
            itemView.findViewById(R.id.linha_conta_vencida_layout).setOnClickListener(this);
            mContext = context;
        }

        @Override
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            MenuInflater inflater = popupMenu.getMenuInflater();
            // Inflates the menu_proximas_contas resource, whose item ids informar pagamento,
            // editar and excluir are handled below.
            inflater.inflate(R.menu.menu_proximas_contas, popupMenu.getMenu());
            PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean resultado = false;
                    switch (item.getItemId()) {
                        case R.id.item_informar_pagamento:
                            // The picker is shown with the informar_pagamento tag. It then gets a
                            // title, Utils.HOJE as its maximum date, the payment listener and the
                            // bill bound to this row.
                            DatePickerFragment newFragment = new DatePickerFragment();
                            newFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), mContext.getResources().getString(R.string.informar_pagamento));
                            newFragment.setValueView(textDataPagamento);
                            newFragment.setTitulo(mContext.getResources().getString(R.string.informar_pagamento));
                            newFragment.setMaxDate(Utils.HOJE);
                            newFragment.setDataPagamentoInformadoListener(dataPagamentoInformadoListener);
                            newFragment.setConta(conta);
                            resultado = true;
                            break;
                        case R.id.item_editar:
                            // Opens the registration screen for editing: the extra contaEdicao
                            // carries the bill, and edicaoContaVencida is set to true.
                            Intent intent = new Intent(view.getContext(), CadastrarContaActivity.class);
                            intent.putExtra("contaEdicao", conta);
                            intent.putExtra("edicaoContaVencida", true);
                            view.getContext().startActivity(intent);
                            resultado = true;
                            break;
                        case R.id.item_excluir:
                            // Deletion is delegated to the listener, which receives the bill bound
                            // to this row.
                            excluirContaListener.exclusaoSolicitada(conta);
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

    /**
     * Replaces the list reference and redraws every row through notifyDataSetChanged.
     */
    public void setContas(List<Conta> contas){
        this.contasList = contas;
        notifyDataSetChanged();
    }
}
