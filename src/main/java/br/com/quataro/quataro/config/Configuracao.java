/*
 * Holds one app-wide string constant, PREFS_NAME, for other code to reference.
 */
package br.com.quataro.quataro.config;

public class Configuracao {

    public static final String PREFS_NAME = "MyPrefsFile";
}
