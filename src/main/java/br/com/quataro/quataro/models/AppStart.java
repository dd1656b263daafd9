/*
 * Three start states as plain constants, with no fields or behavior.
 */
package br.com.quataro.quataro.models;

public enum AppStart {
    FIRST_TIME,
    FIRST_TIME_VERSION,
    NORMAL
}
