/*
 * Shows a list of Conta bills as RecyclerView rows, each with category, description, amount, due
 * day of month, a three-letter weekday badge colored by weekday, and a countdown to the due date.
 * onCreateViewHolder hands each ViewHolder the adapter's context and its two listeners.
 * onBindViewHolder stores the bound Conta in the holder, so the row's popup menu acts on that
 * bill. The popup can open the edit screen with the Conta as an extra, show a DatePickerFragment
 * to record a payment date, or pass the bill to the exclusion listener. setContas swaps the whole
 * list and redraws every row.
 */
package br.com.quataro.quataro.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import br.com.quataro.quataro.activities.CadastrarContaActivity;
import br.com.quataro.quataro.dialogs.DatePickerFragment;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.utils.DiasSemana;
import br.com.quataro.quataro.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ProximaContaAdapter extends RecyclerView.Adapter<ProximaContaAdapter.ViewHolder> {

    private List<Conta> contasList;
    private Context mContext;
    /**
     * Both listeners are copied into each holder when it is created, so they must be set before
     * the RecyclerView builds its first holders; a later setter call does not reach holders that
     * already exist.
     */
    private OnDataPagamentoInformadoListener dataPagamentoInformadoListener;
    private ExclusaoContaListener exclusaoContaListener;

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{

        public final TextView categoriaText;
        public final TextView descricaoText;
        public final TextView valorText;
        public final TextView diaSemanaVencimentoText;
        public final TextView diaVencimentoText;
        public final TextView diaParaVencimentoText;
        public final LinearLayout diaVencimentoLayout;
        /**
         * Set on every bind, so the menu acts on the bill the row shows now, not the one a
         * recycled row showed before.
         */
        private Conta conta;
        private TextView textDataPagamento;
        private ExclusaoContaListener excluirContaListener;

        /**
         * Must be an AppCompatActivity, because the payment option casts it to get the support
         * fragment manager; any other context throws ClassCastException there.
         */
        private Context mContext;
        private OnDataPagamentoInformadoListener dataPagamentoInformadoListener;

        public ViewHolder(View view, Context context,
                          OnDataPagamentoInformadoListener dataPagamentoInformadoListener,
                          ExclusaoContaListener excluirContaListener) {
            super(view);
            mContext = context;
            this.dataPagamentoInformadoListener = dataPagamentoInformadoListener;
            this.excluirContaListener = excluirContaListener;
            categoriaText = (TextView) view.findViewById(R.id.categoria);
            descricaoText = (TextView) view.findViewById(R.id.descricao);
            valorText = (TextView) view.findViewById(R.id.valor);
            diaSemanaVencimentoText = (TextView) view.findViewById(R.id.dia_semana_vencimento);
            diaVencimentoText = (TextView) view.findViewById(R.id.dia_vencimento);
            diaParaVencimentoText = (TextView) view.findViewById(R.id.dias_para_vencimento);
            diaVencimentoLayout = (LinearLayout) view.findViewById(R.id.layout_dia_vencimento);
            // Only the row layout gets a click listener, and a tap on it opens the popup menu.
            view.findViewById(R.id.linha_conta_layout).setOnClickListener(this);

        }

        @Override
        public void onClick(final View v) {

            // The menu is inflated again on each tap and anchored to the tapped view.
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_proximas_contas, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    switch (menuItem.getItemId()){

                        case R.id.item_editar:
                            Intent intent = new Intent(v.getContext(), CadastrarContaActivity.class);
                            // Sends the bound bill under the key contaEdicao, and the receiving
                            // activity has to read that same key.
                            intent.putExtra("contaEdicao", conta);
                            v.getContext().startActivity(intent);

                            return true;

                        case R.id.item_informar_pagamento:
                            DatePickerFragment newFragment = new DatePickerFragment();
                            // The dialog tag and its title come from the same string resource.
                            newFragment.show(((AppCompatActivity) mContext).
                                    getSupportFragmentManager(), mContext.getResources().
                                    getString(R.string.informar_data_pagamento));
                            newFragment.setValueView(textDataPagamento);
                            newFragment.setTitulo(mContext.getResources().
                                    getString(R.string.informar_data_pagamento));
                            // Caps the selectable date at Utils.HOJE.
                            newFragment.setMaxDate(Utils.HOJE);
                            // The chosen date is reported through the listener the holder received
                            // at creation, together with the bound bill.
                            newFragment.setDataPagamentoInformadoListener(dataPagamentoInformadoListener);
                            newFragment.setConta(conta);

                            return true;

                        case R.id.item_excluir:
                            // Deletion is only delegated, and the adapter does not drop the bill
                            // from its own list, so the listener owner has to refresh the data,
                            // for example through setContas.
                            excluirContaListener.exclusaoSolicitada(conta);
                        default:
                            return false;
                    }
                }
            });

            popupMenu.show();


        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        public Conta getConta() {
            return conta;
        }

        public void setConta(Conta conta) {
            this.conta = conta;
        }
    }

    public ProximaContaAdapter(Context context, List<Conta> contas){
        contasList = contas;
        mContext = context;
    }

    @Override
    public ProximaContaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contasView = inflater.inflate(R.layout.proximas_contas_row, parent, false);

        // Passes mContext, the context given to the constructor, which the payment option later
        // casts to AppCompatActivity.
        ViewHolder viewHolder = new ViewHolder(contasView, mContext, dataPagamentoInformadoListener,
                                               exclusaoContaListener);

        return viewHolder;
    }

    public void setDataPagamentoInformadoListener(OnDataPagamentoInformadoListener listener){
        dataPagamentoInformadoListener = listener;
    }

    public void setExclusaoContaListener(ExclusaoContaListener listener){
        exclusaoContaListener = listener;
    }

    @Override
    public void onBindViewHolder(ProximaContaAdapter.ViewHolder holder, int position) {

        Resources resources = mContext.getResources();
        // The position indexes contasList directly, so the list must not change size without a
        // notify call.
        Conta conta = contasList.get(position);
        holder.setConta(conta);
        Calendar calVencimento = new GregorianCalendar();
        calVencimento.setTime(conta.getVencimento());

        TextView textView = holder.categoriaText;
        String valor = conta.getCategoria();
        textView.setText(valor);

        textView = holder.descricaoText;
        valor = conta.getDescricao();
        textView.setText(valor);

        textView = holder.diaParaVencimentoText;
        //Cálculo da diferença de dias
        int diasVenc = Utils.getDiferencaDataEmDias(Utils.HOJE, conta.getVencimento());
        String mensagemDias = diasVenc == 1 ?
             String.format(mContext.getResources().getString(R.string.dia_para_vencimento),
                            String.valueOf(diasVenc)):
             String.format(mContext.getResources().getString(R.string.dias_para_vencimento),
                     String.valueOf(diasVenc));
        mensagemDias = diasVenc == 0 ? mContext.getResources().getString(R.string.vence_hoje):
                        mensagemDias;
        textView.setText(mensagemDias);

        textView = holder.diaSemanaVencimentoText;
        // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one indexes
        // DiasSemana by declaration order. For example, Wednesday (4) picks index 3.
        DiasSemana enumDiaSemana = DiasSemana.values()[calVencimento.get(Calendar.DAY_OF_WEEK) - 1];
        // The constant's name is looked up as a string resource name. A missing resource yields id
        // 0, and getString then throws.
        int resId = resources.getIdentifier(enumDiaSemana.toString(), "string",
                                            mContext.getPackageName());

        // Keeps the first three characters in capitals, so the resolved text must be at least
        // three characters long.
        valor = resources.getString(resId).substring(0, 3);
        valor = valor.toUpperCase();
        textView.setText(valor);

        //Configura a cor do fundo do dia do vencimento de acordo com o dia da semana
        if(holder.diaVencimentoLayout.getBackground() instanceof GradientDrawable){

            GradientDrawable backgroundView = (GradientDrawable) holder.diaVencimentoLayout.
                    getBackground();
            if(DiasSemana.DOM.equals(enumDiaSemana)) {
                backgroundView.setColor(Color.parseColor("#EF6C00"));
            }
            if(DiasSemana.SAB.equals(enumDiaSemana)) {
                backgroundView.setColor(Color.parseColor("#827717"));
            }
            if(!DiasSemana.DOM.equals(enumDiaSemana) && !DiasSemana.SAB.equals(enumDiaSemana)) {
                backgroundView.setColor(Color.parseColor("#039BE5"));
            }
        }

        textView = holder.diaVencimentoText;
        valor = String.valueOf(calVencimento.get(Calendar.DAY_OF_MONTH));
        textView.setText(valor);

        textView = holder.valorText;
        // The amount is formatted with the locale of the current resource configuration.
        textView.setText(Utils.formatarMonetario(conta.getValor(),
                         mContext.getResources().getConfiguration().locale));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return contasList.size();
    }

    /**
     * Replaces the list reference, not its contents, and refreshes every row.
     */
    public void setContas(List<Conta> contas){
        contasList = contas;
        notifyDataSetChanged();
    }



    /**
     * Called with the bill whose payment date was chosen in the date dialog.
     */
    public interface OnDataPagamentoInformadoListener{
        void dataPagamentoInformado(Conta conta);
    }

    /**
     * Called with a row's bill when its delete menu item is chosen.
     */
    public interface ExclusaoContaListener{
        void exclusaoSolicitada(Conta conta);
    }

}
