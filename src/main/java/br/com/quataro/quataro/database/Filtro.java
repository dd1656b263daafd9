/*
 * Carries search criteria as plain mutable state: a date range, an optional origin account id and
 * seven independent boolean flags, each false until set. Nothing here combines or validates them,
 * since the accessors only store and return values, so whoever consumes an instance decides how
 * the flags and bounds work together.
 */
package br.com.quataro.quataro.database;

import java.util.Date;

public class Filtro {

    /**
     * Both dates start null, and no check keeps dataInicial before dataFinal, so an inverted range
     * passes through unchanged.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Every flag defaults to false, so a fresh Filtro selects none of these categories until a
     * setter turns one on.
     */
    private boolean buscarContasVencidas = false;
    private boolean buscarContasRecorrentesAVencer = false;
    private boolean buscarContasRecorrentesPagas = false;
    private boolean buscarContasRecorrentesVencidas = false;
    private boolean buscarContasRecorrentesExcluidas = false;
    private boolean buscarContasAVencer = false;
    private boolean buscarContasPagas = false;
    /**
     * Boxed Long so it can stay null when no origin account is given, whereas a primitive long
     * would silently default to 0.
     */
    private Long idContaOrigem;

    public boolean isBuscarContasPagas() {
        return buscarContasPagas;
    }

    public void setBuscarContasPagas(boolean buscarContasPagas) {
        this.buscarContasPagas = buscarContasPagas;
    }

    public boolean isBuscarContasRecorrentesAVencer() {
        return buscarContasRecorrentesAVencer;
    }

    public void setBuscarContasRecorrentesAVencer(boolean buscarContasRecorrentesAVencer) {
        this.buscarContasRecorrentesAVencer = buscarContasRecorrentesAVencer;
    }

    public boolean isBuscarContasVencidas() {
        return buscarContasVencidas;
    }

    public void setBuscarContasVencidas(boolean buscarContasVencidas) {
        this.buscarContasVencidas = buscarContasVencidas;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it changes this filter
     * too.
     */
    public Date getDataInicial() {
        return dataInicial;
    }

    /**
     * Keeps the caller's Date object as is, so later changes to that object show up here as well.
     */
    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public boolean isBuscarContasAVencer() {
        return buscarContasAVencer;
    }

    public void setBuscarContasAVencer(boolean buscarContasAVencer) {
        this.buscarContasAVencer = buscarContasAVencer;
    }

    public boolean isBuscarContasRecorrentesPagas() {
        return buscarContasRecorrentesPagas;
    }

    public void setBuscarContasRecorrentesPagas(boolean buscarContasRecorrentesPagas) {
        this.buscarContasRecorrentesPagas = buscarContasRecorrentesPagas;
    }

    public boolean isBuscarContasRecorrentesExcluidas() {
        return buscarContasRecorrentesExcluidas;
    }

    public void setBuscarContasRecorrentesExcluidas(boolean buscarContasRecorrentesExcluidas) {
        this.buscarContasRecorrentesExcluidas = buscarContasRecorrentesExcluidas;
    }

    public Long getIdContaOrigem() {
        return idContaOrigem;
    }

    public void setIdContaOrigem(Long idContaOrigem) {
        this.idContaOrigem = idContaOrigem;
    }

    public boolean isBuscarContasRecorrentesVencidas() {
        return buscarContasRecorrentesVencidas;
    }

    public void setBuscarContasRecorrentesVencidas(boolean buscarContasRecorrentesVencidas) {
        this.buscarContasRecorrentesVencidas = buscarContasRecorrentesVencidas;
    }
}
