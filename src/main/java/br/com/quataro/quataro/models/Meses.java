/*
 * Twelve month constants in calendar order, so ordinal() runs from 0 for JAN to 11 for DEZ. Each
 * holds its lower-case Portuguese month name for getDescricao.
 */
package br.com.quataro.quataro.models;

/**
 * Enumeration com meses do ano.
 */
public enum Meses {

    JAN("janeiro"), FEV("fevereiro"), MAR("março"), ABR("abril"), MAI("maio"), JUN("junho"), JUL("julho"),
    AGO("agosto"), SET("setembro"), OUT("outubro"), NOV("novembro"), DEZ("dezembro");

    private String descricao;

    Meses(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
