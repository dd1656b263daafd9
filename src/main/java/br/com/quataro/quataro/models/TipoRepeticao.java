/*
 * Nine repetition kinds for a conta, from NUNCA through DIARIAMENTE up to ANUALMENTE. Each holds a
 * label returned by getDescricao, and that label is its constant's name in title case.
 */
package br.com.quataro.quataro.models;

/**
 * Enumeration com os diferentes tipos de repetição de contas.
 */
public enum TipoRepeticao {

    NUNCA("Nunca"), DIARIAMENTE("Diariamente"), SEMANALMENTE("Semanalmente"), QUINZENALMENTE("Quinzenalmente"),
    MENSALMENTE("Mensalmente"), BIMESTRALMENTE("Bimestralmente"), TRIMESTRALMENTE("Trimestralmente"),
    SEMESTRALMENTE("Semestralmente"), ANUALMENTE("Anualmente");

    private String descricao;

    TipoRepeticao(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
