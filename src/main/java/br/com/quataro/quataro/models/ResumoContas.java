/*
 * Plain holder filled by ResumoFragment and handed to ResumoAdapter. Each of the three rows is a
 * numbered group of fields (titulo, valor, colorTexto, contador, mes, ano) that preencherLinha
 * sets together, while titulo, tipoResumo and mensagemUsuario describe the card as a whole.
 */
package br.com.quataro.quataro.models;

/**
 * Card do resumo da tela inicial: um título e até três linhas (rótulo, valor, cor e contador).
 */
public class ResumoContas {

    /**
     * Tells which of the three cards this is: current month, next months or total overdue.
     */
    private TipoResumo tipoResumo;
    private String titulo;
    /**
     * ResumoFragment sets it only on the overdue card when there are no overdue contas; it stays
     * null otherwise.
     */
    private String mensagemUsuario;
    private String titulo1;
    /**
     * Already formatted as money text in the device locale, not a number.
     */
    private String valor1;
    /**
     * Colour int as produced by Color.parseColor; 0 when never set.
     */
    private int colorTexto1;
    /**
     * Number of contas summed into valor1.
     */
    private int contador1;
    /**
     * mes and ano are filled only on the next-months card, so they stay null on the other two; ano
     * is an Integer so that it can be null.
     */
    private Meses mes1;
    private Integer ano1;
    private String titulo2;
    private String valor2;
    private int colorTexto2;
    private int contador2;
    private Meses mes2;
    private Integer ano2;
    private String titulo3;
    private String valor3;
    private int colorTexto3;
    private int contador3;
    private Meses mes3;
    private Integer ano3;

    public TipoResumo getTipoResumo() {
        return tipoResumo;
    }

    public void setTipoResumo(TipoResumo tipoResumo) {
        this.tipoResumo = tipoResumo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMensagemUsuario() {
        return mensagemUsuario;
    }

    public void setMensagemUsuario(String mensagemUsuario) {
        this.mensagemUsuario = mensagemUsuario;
    }

    public String getTitulo1() {
        return titulo1;
    }

    public void setTitulo1(String titulo1) {
        this.titulo1 = titulo1;
    }

    public String getValor1() {
        return valor1;
    }

    public void setValor1(String valor1) {
        this.valor1 = valor1;
    }

    public int getColorTexto1() {
        return colorTexto1;
    }

    public void setColorTexto1(int colorTexto1) {
        this.colorTexto1 = colorTexto1;
    }

    public int getContador1() {
        return contador1;
    }

    public void setContador1(int contador1) {
        this.contador1 = contador1;
    }

    public Meses getMes1() {
        return mes1;
    }

    public void setMes1(Meses mes1) {
        this.mes1 = mes1;
    }

    public Integer getAno1() {
        return ano1;
    }

    public void setAno1(Integer ano1) {
        this.ano1 = ano1;
    }

    public String getTitulo2() {
        return titulo2;
    }

    public void setTitulo2(String titulo2) {
        this.titulo2 = titulo2;
    }

    public String getValor2() {
        return valor2;
    }

    public void setValor2(String valor2) {
        this.valor2 = valor2;
    }

    public int getColorTexto2() {
        return colorTexto2;
    }

    public void setColorTexto2(int colorTexto2) {
        this.colorTexto2 = colorTexto2;
    }

    public int getContador2() {
        return contador2;
    }

    public void setContador2(int contador2) {
        this.contador2 = contador2;
    }

    public Meses getMes2() {
        return mes2;
    }

    public void setMes2(Meses mes2) {
        this.mes2 = mes2;
    }

    public Integer getAno2() {
        return ano2;
    }

    public void setAno2(Integer ano2) {
        this.ano2 = ano2;
    }

    public String getTitulo3() {
        return titulo3;
    }

    public void setTitulo3(String titulo3) {
        this.titulo3 = titulo3;
    }

    public String getValor3() {
        return valor3;
    }

    public void setValor3(String valor3) {
        this.valor3 = valor3;
    }

    public int getColorTexto3() {
        return colorTexto3;
    }

    public void setColorTexto3(int colorTexto3) {
        this.colorTexto3 = colorTexto3;
    }

    public int getContador3() {
        return contador3;
    }

    public void setContador3(int contador3) {
        this.contador3 = contador3;
    }

    public Meses getMes3() {
        return mes3;
    }

    public void setMes3(Meses mes3) {
        this.mes3 = mes3;
    }

    public Integer getAno3() {
        return ano3;
    }

    public void setAno3(Integer ano3) {
        this.ano3 = ano3;
    }
}
