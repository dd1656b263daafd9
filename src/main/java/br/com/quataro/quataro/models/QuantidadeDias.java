package br.com.quataro.quataro.models;

/**
 * Classe que abstrai a quantidade de dias.
 */
public class QuantidadeDias {

    /**
     * Plain int day counts for date arithmetic. The class holds no state.
     */
    public static final int QUINZENA = 15;

    public static final int SEMANA = 7;
}
