/*
 * Three summary kinds as plain constants, with no fields or behavior.
 */
package br.com.quataro.quataro.models;

public enum TipoResumo {

    MES_CORRENTE,
    PROXIMOS_MESES,
    TOTAL_VENCIDAS
}
