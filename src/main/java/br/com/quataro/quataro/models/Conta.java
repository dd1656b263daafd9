/*
 * Data holder for a bill, Serializable so a whole instance can travel as an intent extra, as
 * CadastrarContaActivity reads it. Two comparators order contas by due date or by payment date.
 * clone is the shallow Object.clone, so a copy shares its Date and BigDecimal objects with the
 * original.
 */
package br.com.quataro.quataro.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

/**
 * Conta (bill) da casa: avulsa ou recorrente, a vencer, vencida ou paga.
 */
public class Conta implements Serializable, Cloneable {

    public static final Comparator<Conta> COMPARATOR_DATA_VENCIMENTO = new Comparator<Conta>() {
        @Override
        public int compare(Conta c1, Conta c2) {
            // Both contas need a vencimento; a null one throws NullPointerException.
            return c1.getVencimento().compareTo(c2.getVencimento());
        }
    };

    public static final Comparator<Conta> COMPARATOR_DATA_PAGAMENTO = new Comparator<Conta>() {
        @Override
        public int compare(Conta c1, Conta c2) {
            // Meant for paid contas: a null pagamento throws NullPointerException.
            return c1.getPagamento().compareTo(c2.getPagamento());
        }
    };

    private Long id;
    private String descricao;
    private String categoria;
    private Date vencimento;
    private Date pagamento;
    /**
     * BigDecimal keeps cents exact when values are added, with no binary rounding.
     */
    private BigDecimal valor;
    private BigDecimal valorPago;
    private String tipo;
    private Integer diasLembrete;
    /**
     * Defaults to NUNCA, so a new Conta does not repeat until set.
     */
    private TipoRepeticao tipoRepeticao = TipoRepeticao.NUNCA;
    private Date terminoRepeticao;
    private String observacao;
    private Date dataExclusao;
    /**
     * CadastrarContaActivity treats an entry with no id but with this set as an occurrence and
     * edits the conta with this id instead.
     */
    private Long idContaOrigem;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public Date getVencimento() {
        return vencimento;
    }

    public void setVencimento(Date vencimento) {
        this.vencimento = vencimento;
    }

    public Date getPagamento() {
        return pagamento;
    }

    public void setPagamento(Date pagamento) {
        this.pagamento = pagamento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getValorPago() {
        return valorPago;
    }

    public void setValorPago(BigDecimal valorPago) {
        this.valorPago = valorPago;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getDiasLembrete() {
        return diasLembrete;
    }

    public void setDiasLembrete(Integer diasLembrete) {
        this.diasLembrete = diasLembrete;
    }

    public TipoRepeticao getTipoRepeticao() {
        return tipoRepeticao;
    }

    public void setTipoRepeticao(TipoRepeticao tipoRepeticao) {
        this.tipoRepeticao = tipoRepeticao;
    }

    public Date getTerminoRepeticao() {
        return terminoRepeticao;
    }

    public void setTerminoRepeticao(Date terminoRepeticao) {
        this.terminoRepeticao = terminoRepeticao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Date getDataExclusao() {
        return dataExclusao;
    }

    public void setDataExclusao(Date dataExclusao) {
        this.dataExclusao = dataExclusao;
    }

    public Long getIdContaOrigem() {
        return idContaOrigem;
    }

    public void setIdContaOrigem(Long idContaOrigem) {
        this.idContaOrigem = idContaOrigem;
    }
}
