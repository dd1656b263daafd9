/*
 * Holds a category's description, its colour as text and whether it is a default one; toString
 * returns the description, which is what spinners display and what CadastrarContaActivity stores
 * in a Conta as its categoria.
 */
package br.com.quataro.quataro.models;

/**
 * Categoria de conta. Uma categoria nova é padrão; as do banco são marcadas como do usuário.
 */
public class Categoria {

    private Long id;
    private String descricao;
    private String cor;
    private boolean categoriaPadrao = true;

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

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public boolean getCategoriaPadrao() {
        return categoriaPadrao;
    }

    public void setCategoriaPadrao(boolean categoriaPadrao) {
        this.categoriaPadrao = categoriaPadrao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
