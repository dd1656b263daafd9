/*
 * Displays categories in a RecyclerView: each row shows the description, its upper-cased first
 * letter on a circle tinted with the category's colour, and a delete button for non-default
 * categories only. The adapter copies its NotificarCategoriaDeletada callback into each ViewHolder
 * it creates. Each holder keeps the category last bound to it, so a delete click reports that
 * category to the callback. The callback must be set before rows are created, because holders take
 * it at construction.
 */
package br.com.quataro.quataro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.models.Categoria;

import java.util.List;

public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.ViewHolder> {
    private List<Categoria> categorias;
    /**
     * Copied into each ViewHolder by onCreateViewHolder, so changing it later does not reach
     * holders that already exist.
     */
    private NotificarCategoriaDeletada notificarCategoriaDeletada;
    private Context mContext;

    public CategoriaAdapter(Context context, List<Categoria> categorias) {
        this.categorias = categorias;
        mContext = context;
    }

    public void setNotificarCategoriaDeletada(NotificarCategoriaDeletada notificarCategoriaDeletada) {
        this.notificarCategoriaDeletada = notificarCategoriaDeletada;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View categoriaView = LayoutInflater.from(context).inflate(R.layout.categoria_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(categoriaView, notificarCategoriaDeletada);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Categoria categoria = categorias.get(position);

        // The button is reset to INVISIBLE first because holders are recycled: a row that showed a
        // custom category must not keep its button when it is rebound to a default one. INVISIBLE
        // keeps the button's space in the layout.
        holder.buttonDeletar.setVisibility(View.INVISIBLE);
        if (categoria.getCategoriaPadrao() == false)
            holder.buttonDeletar.setVisibility(View.VISIBLE);

        // The click listener reads this field at click time, so storing it here makes a click
        // report the category now shown rather than the one bound when the holder was made.
        holder.setCategoria(categoria);

        TextView textView = holder.descricaoText;
        textView.setText(categoria.getDescricao());

        textView = holder.letraInicialText;
        // A description such as "mercado" gives "M". An empty description makes substring throw
        // StringIndexOutOfBoundsException.
        String letraInicial = categoria.getDescricao().substring(0, 1).toUpperCase();
        textView.setText(letraInicial);

        // The cast only works if the row's background is a GradientDrawable. Color.parseColor
        // throws IllegalArgumentException if getCor returns a string it cannot parse, such as
        // anything other than a form like "#RRGGBB".
        GradientDrawable background = (GradientDrawable) holder.layoutLetraInicial.getBackground();
        background.setColor(Color.parseColor(categoria.getCor()));
    }

    @Override
    public int getItemCount() {
        return categorias.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView letraInicialText;
        public final TextView descricaoText;
        public final LinearLayout layoutLetraInicial;
        public final ImageButton buttonDeletar;
        public Categoria categoria;
        private NotificarCategoriaDeletada notificarCategoriaDeletada;

        public void setCategoria(Categoria categoria) {
            this.categoria = categoria;
        }

        public ViewHolder(View itemView, NotificarCategoriaDeletada notificarCategoriaDeletada) {
            super(itemView);

            this.notificarCategoriaDeletada = notificarCategoriaDeletada;

            letraInicialText = (TextView) itemView.findViewById(R.id.letra_inicial_categoria);
            descricaoText = (TextView) itemView.findViewById(R.id.descricao_categoria);
            layoutLetraInicial = (LinearLayout) itemView.findViewById(R.id.layout_letra_inicial);

            buttonDeletar = (ImageButton) itemView.findViewById(R.id.button_deletar);
            buttonDeletar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificarCategoriaDeletada.notificarCategoriaDeletada(categoria);
                }
            });
        }
    }

    public void setCategorias(List<Categoria> categorias){
        this.categorias = categorias;
    }

    /**
     * Implemented by the owner of the list, which decides what deleting means; the adapter only
     * passes the request on.
     */
    public interface NotificarCategoriaDeletada {
        void notificarCategoriaDeletada(Categoria categoria);
    }
}
