/*
 * Pairs a TipoRepeticao value with its display text for a repetition-type spinner.
 */
package br.com.quataro.quataro.models;

/**
 * Item do spinner de tipos de repetição.
 */
public class TipoRepeticaoSpinner {

    private TipoRepeticao valor;
    private String descricao;

    public TipoRepeticao getValor() {
        return valor;
    }

    public void setValor(TipoRepeticao valor) {
        this.valor = valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        // Renders the item by its description, so an adapter that calls toString shows this text,
        // or null if it was never set.
        return descricao;
    }
}
