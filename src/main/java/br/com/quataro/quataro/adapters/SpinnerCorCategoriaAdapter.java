package br.com.quataro.quataro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter do spinner de cores da categoria: cada item é mostrado com a sua cor.
 * O item selecionado (toString) é a própria cor, como "#B71C1C".
 */
public class SpinnerCorCategoriaAdapter extends ArrayAdapter<String> {

    /**
     * @param resource - ignorado: a linha é sempre android.R.layout.simple_spinner_dropdown_item
     *                 (quem chama passa o id do spinner, que não é um layout).
     */
    public SpinnerCorCategoriaAdapter(Context context, int resource, String[] cores) {
        super(context, android.R.layout.simple_spinner_dropdown_item, cores);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return pintar(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return pintar(super.getDropDownView(position, convertView, parent), position);
    }

    private View pintar(View view, int position) {
        view.setBackgroundColor(Color.parseColor(getItem(position)));
        return view;
    }
}
