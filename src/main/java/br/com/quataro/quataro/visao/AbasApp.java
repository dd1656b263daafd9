/*
 * Defines four shared int constants, one per tab name, valued zero through three.
 */
package br.com.quataro.quataro.visao;

public class AbasApp {
    public static final int ABA_HOME = 0;
    public static final int ABA_CONTAS_A_PAGAR = 1;
    public static final int ABA_CONTAS_VENCIDAS = 2;
    public static final int ABA_CONTAS_PAGAS = 3;

}
