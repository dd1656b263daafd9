/*
 * Seven constants in fixed declaration order, so ordinals run from 0 for DOM to 6 for SAB.
 */
package br.com.quataro.quataro.utils;

public enum DiasSemana {
    DOM,
    SEG,
    TER,
    QUA,
    QUI,
    SEX,
    SAB;
}
