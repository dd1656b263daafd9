/*
 * Fills summary cards from ResumoContas objects. Each card has a title, up to three labeled
 * values, each with a vertical bar and counter badge in the same color, an optional user message,
 * and arrow icons. onBindViewHolder then picks click behavior by the summary's TipoResumo. On a
 * PROXIMOS_MESES card, each row asks MostrarDetalhesValorListener for its month's details. A
 * MES_CORRENTE card mixes a detail request for the current month with tab navigation, and a
 * TOTAL_VENCIDAS card's first row opens the overdue tab. Both listeners are adapter fields read
 * when a click happens, so they can be set at any time before the user taps. setResumo replaces
 * the data and redraws all cards.
 */
package br.com.quataro.quataro.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.models.Meses;
import br.com.quataro.quataro.models.ResumoContas;
import br.com.quataro.quataro.models.TipoResumo;
import br.com.quataro.quataro.utils.Utils;
import br.com.quataro.quataro.visao.AbasApp;

import java.util.List;

public class ResumoAdapter extends RecyclerView.Adapter<ResumoAdapter.ResumoViewHolder> {

    /**
     * Must not be null, because getItemCount and onBindViewHolder read it directly.
     */
    private List<ResumoContas> resumoContasList;
    private Context context;
    private IBotaoNavegacaoListener botaoNavegacaoListener;
    private MostrarDetalhesValorListener mostrarDetalhesValorListener;


    /**
     * An inner class holding every view of card_view_resumo that binding touches. The fields
     * numbered 1 to 3 go with the three rows layoutLinha1 to layoutLinha3.
     */
    public class ResumoViewHolder extends RecyclerView.ViewHolder {

        public TextView titulo;
        public TextView label1;
        public TextView label2;
        public TextView label3;
        public TextView valor1;
        public TextView valor2;
        public TextView valor3;
        public View barraVertical1;
        public View barraVertical2;
        public View barraVertical3;
        public LinearLayout layoutLinha1;
        public LinearLayout layoutLinha2;
        public LinearLayout layoutLinha3;
        public Button buttonVerTodos;
        public TextView mensagemUsuario;
        public ImageButton imgSeta1;
        public ImageButton imgSeta2;
        public ImageButton imgSeta3;
        public TextView contador1;
        public TextView contador2;
        public TextView contador3;
        public LinearLayout layoutContador1;
        public LinearLayout layoutContador2;
        public LinearLayout layoutContador3;

        public ResumoViewHolder(View view) {
            super(view);
            titulo = (TextView) view.findViewById(R.id.titulo);
            label1 = (TextView) view.findViewById(R.id.label1);
            label2 = (TextView) view.findViewById(R.id.label2);
            label3 = (TextView) view.findViewById(R.id.labal3);
            valor1 = (TextView) view.findViewById(R.id.text_total_a_pagar);
            valor2 = (TextView) view.findViewById(R.id.text_total_vencidas);
            valor3 = (TextView) view.findViewById(R.id.text_total_pagas);
            barraVertical1 = view.findViewById(R.id.barra_vertical1);
            barraVertical2 = view.findViewById(R.id.barra_vertical2);
            barraVertical3 = view.findViewById(R.id.barra_vertical3);
            layoutLinha1 = (LinearLayout)view.findViewById(R.id.layout_linha_1);
            layoutLinha2 = (LinearLayout)view.findViewById(R.id.layout_linha_2);
            layoutLinha3 = (LinearLayout)view.findViewById(R.id.layout_linha_3);
            buttonVerTodos = (Button) view.findViewById(R.id.botao_ver_todos);
            mensagemUsuario = (TextView) view.findViewById(R.id.mensagem_usuario);
            imgSeta1 = (ImageButton)view.findViewById(R.id.img_seta1);
            imgSeta2 = (ImageButton)view.findViewById(R.id.img_seta2);
            imgSeta3 = (ImageButton)view.findViewById(R.id.img_seta3);
            contador1 = (TextView)view.findViewById(R.id.contador1);
            contador2 = (TextView)view.findViewById(R.id.contador2);
            contador3 = (TextView)view.findViewById(R.id.contador3);
            layoutContador1 = (LinearLayout)view.findViewById(R.id.layout_contador1);
            layoutContador2 = (LinearLayout)view.findViewById(R.id.layout_contador2);
            layoutContador3 = (LinearLayout)view.findViewById(R.id.layout_contador3);

        }

    }

    /**
     * Receives a tab index constant from AbasApp, such as ABA_CONTAS_VENCIDAS, chosen by the
     * tapped row or button.
     */
    public interface IBotaoNavegacaoListener{

        public void onButtonGoToClicked(int posicao);

    }

    /**
     * Receives the summary type plus the month and year that the tapped row stands for.
     */
    public interface MostrarDetalhesValorListener{

        public void mostrarDetalhes(TipoResumo tipoResumo, Meses mes, Integer ano);

    }

    public ResumoAdapter(Context context, List<ResumoContas> resumoContasList) {
        this.context = context;
        this.resumoContasList = resumoContasList;
    }

    public void setBotaoNavegacaoListener(IBotaoNavegacaoListener botaoNavegacaoListener) {
        this.botaoNavegacaoListener = botaoNavegacaoListener;
    }

    public void setMostrarDetalhesValorListener(MostrarDetalhesValorListener listener){

        mostrarDetalhesValorListener = listener;

    }

    @Override
    public ResumoAdapter.ResumoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_resumo, parent, false);

        // The holder finds all of its views once in its constructor, so binding does no view
        // searches.
        return new ResumoAdapter.ResumoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ResumoAdapter.ResumoViewHolder holder, int position) {
        final ResumoContas resumoContas = resumoContasList.get(position);
        holder.titulo.setText(resumoContas.getTitulo());
        holder.label1.setText(resumoContas.getTitulo1());
        // Each value's text color is reused below for its vertical bar and its counter badge, so
        // the three parts of a row always share one color.
        holder.valor1.setTextColor(resumoContas.getColorTexto1());
        holder.valor1.setText(resumoContas.getValor1());
        holder.label2.setText(resumoContas.getTitulo2());
        holder.valor2.setTextColor(resumoContas.getColorTexto2());
        holder.valor2.setText(resumoContas.getValor2());
        holder.label3.setText(resumoContas.getTitulo3());
        holder.valor3.setText(resumoContas.getValor3());
        holder.valor3.setTextColor(resumoContas.getColorTexto3());
        holder.barraVertical1.setBackgroundColor(resumoContas.getColorTexto1());
        holder.barraVertical2.setBackgroundColor(resumoContas.getColorTexto2());
        holder.barraVertical3.setBackgroundColor(resumoContas.getColorTexto3());
        holder.contador1.setText(String.valueOf(resumoContas.getContador1()));
        holder.contador2.setText(String.valueOf(resumoContas.getContador2()));
        holder.contador3.setText(String.valueOf(resumoContas.getContador3()));
        // The counter layouts' backgrounds are cast without a check, so the layout must give them
        // GradientDrawable shapes, or binding throws ClassCastException.
        GradientDrawable layoutContador = (GradientDrawable)holder.layoutContador1.getBackground();
        layoutContador.setColor(resumoContas.getColorTexto1());
        layoutContador = (GradientDrawable)holder.layoutContador2.getBackground();
        layoutContador.setColor(resumoContas.getColorTexto2());
        layoutContador = (GradientDrawable)holder.layoutContador3.getBackground();
        layoutContador.setColor(resumoContas.getColorTexto3());

        // A non-empty message shows the message view and hides the first arrow. A null or empty
        // one hides the message and shows the arrow again. Both branches set visibility because
        // holders are recycled between cards.
        if(resumoContas.getMensagemUsuario() != null &&
           !resumoContas.getMensagemUsuario().isEmpty()) {
            holder.mensagemUsuario.setVisibility(View.VISIBLE);
            holder.mensagemUsuario.setText(resumoContas.getMensagemUsuario());
            holder.imgSeta1.setVisibility(View.GONE);
        }
        else {
            holder.mensagemUsuario.setVisibility(View.GONE);
            holder.imgSeta1.setVisibility(View.VISIBLE);
        }


        // Rows 2 and 3 hide their label and value when the value is null or empty, so a card may
        // show a single value. That row's bar, counter and arrow are not touched here.
        if(resumoContas.getValor2() == null || resumoContas.getValor2().isEmpty()) {
            holder.label2.setVisibility(View.GONE);
            holder.valor2.setVisibility(View.GONE);
        } else {
            holder.label2.setVisibility(View.VISIBLE);
            holder.valor2.setVisibility(View.VISIBLE);
        }

        if(resumoContas.getValor3() == null || resumoContas.getValor3().isEmpty()) {
            holder.label3.setVisibility(View.GONE);
            holder.valor3.setVisibility(View.GONE);
        } else {
            holder.label3.setVisibility(View.VISIBLE);
            holder.valor3.setVisibility(View.VISIBLE);
        }

        // Each row sends PROXIMOS_MESES with its own month and year from the summary. For example,
        // a tap on the second row sends getMes2() and getAno2().
        if(TipoResumo.PROXIMOS_MESES.equals(resumoContas.getTipoResumo())) {


                holder.layoutLinha1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mostrarDetalhesValorListener.mostrarDetalhes(TipoResumo.PROXIMOS_MESES,
                                                                     resumoContas.getMes1(),
                                                                     resumoContas.getAno1());
                    }
                });

                holder.layoutLinha2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mostrarDetalhesValorListener.mostrarDetalhes(TipoResumo.PROXIMOS_MESES,
                                resumoContas.getMes2(), resumoContas.getAno2());
                    }
                });

                holder.layoutLinha3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mostrarDetalhesValorListener.mostrarDetalhes(TipoResumo.PROXIMOS_MESES,
                                resumoContas.getMes3(), resumoContas.getAno3());
                    }
                });



        }

        // In the current-month card, the first row asks for details of the current month, still
        // passing type PROXIMOS_MESES. The other two rows and the button switch tabs.
        if(TipoResumo.MES_CORRENTE.equals(resumoContas.getTipoResumo())) {

            holder.layoutLinha1.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                         public void onClick(View view) {
                             if(mostrarDetalhesValorListener != null) {
                                 // getMesCorrente is taken as one-based, so month 3 selects
                                 // Meses.values()[2], and the Meses constants must be in calendar
                                 // order.
                                 mostrarDetalhesValorListener.mostrarDetalhes(TipoResumo.PROXIMOS_MESES,
                                         Meses.values()[Utils.getMesCorrente() - 1],
                                         Utils.getAnoCorrente());
                             }
                         }
                     });

            holder.layoutLinha2.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               if(botaoNavegacaoListener != null) {
                                                   botaoNavegacaoListener.onButtonGoToClicked(AbasApp.ABA_CONTAS_VENCIDAS);
                                               }
                                           }

                                       });

            holder.layoutLinha3.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           if(botaoNavegacaoListener != null) {
                                                               botaoNavegacaoListener.onButtonGoToClicked(AbasApp.ABA_CONTAS_PAGAS);
                                                           }
                                                       }

                                                   });

            holder.buttonVerTodos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button picks its target tab by comparing the shown title with two string
                    // resources. A title that matches neither does nothing.
                    if (holder.titulo.getText().
                            equals(context.getResources().
                                    getString(R.string.titulo_total_a_vencer))) {
                        botaoNavegacaoListener.onButtonGoToClicked(AbasApp.ABA_CONTAS_A_PAGAR);
                    }
                    if (holder.titulo.getText().
                            equals(context.getResources().
                                    getString(R.string.titulo_total_vencida))) {
                        botaoNavegacaoListener.onButtonGoToClicked(AbasApp.ABA_CONTAS_VENCIDAS);
                    }
                }
            });

        }
        // This check is separate from the ones above, so its else branch runs for every other
        // type. It makes arrows 2 and 3 visible again after a recycled overdue card hid them.
        if(TipoResumo.TOTAL_VENCIDAS.equals(resumoContas.getTipoResumo())) {

            // INVISIBLE keeps the arrows' space in the layout, whereas GONE would let the row
            // close it up.
            holder.imgSeta2.setVisibility(View.INVISIBLE);
            holder.imgSeta3.setVisibility(View.INVISIBLE);

            // In the overdue card, the first row opens the overdue tab instead of asking for
            // details.
            holder.layoutLinha1.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                public void onClick(View view) {
                    if(botaoNavegacaoListener != null) {
                        botaoNavegacaoListener.onButtonGoToClicked(AbasApp.ABA_CONTAS_VENCIDAS);
                    }
                }
                   });

        } else {
            holder.imgSeta2.setVisibility(View.VISIBLE);
            holder.imgSeta3.setVisibility(View.VISIBLE);
        }

    }

    public void setResumo(List<ResumoContas> resumo){

        // Replaces the list reference and redraws every card. The new list must not be null.
        resumoContasList = resumo;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return resumoContasList.size();
    }
}
