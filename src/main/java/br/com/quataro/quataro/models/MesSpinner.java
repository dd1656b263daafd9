/*
 * Spinner item pairing a Meses value with its label; because equals and hashCode look only at mes,
 * ArrayAdapter.getPosition finds an item from any MesSpinner of the same month, whatever its
 * descricao.
 */
package br.com.quataro.quataro.models;

/**
 * Item do spinner de meses: dois itens são iguais quando são do mesmo mês.
 */
public class MesSpinner {

    private Meses mes;
    private String descricao;

    public Meses getMes() {
        return mes;
    }

    public void setMes(Meses mes) {
        this.mes = mes;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MesSpinner && mes == ((MesSpinner) o).mes;
    }

    @Override
    public int hashCode() {
        return mes == null ? 0 : mes.hashCode();
    }

    @Override
    public String toString() {
        return descricao;
    }
}
