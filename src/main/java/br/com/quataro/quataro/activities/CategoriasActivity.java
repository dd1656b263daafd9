/*
 * Lists the default categories followed by the user's in a RecyclerView and refreshes that list
 * after each change. The floating button opens CadastrarCategoriaDialog, whose positive click
 * arrives in onDialogPositiveClick; the adapter reports a deletion through
 * notificarCategoriaDeletada, which removes the category from the database. Both paths end in
 * atualizarLista, which rebuilds the whole list rather than patching it.
 */
package br.com.quataro.quataro.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.adapters.CategoriaAdapter;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.dialogs.CadastrarCategoriaDialog;
import br.com.quataro.quataro.models.Categoria;
import br.com.quataro.quataro.utils.Utils;

import java.util.List;

/**
 * Activity: lista das categorias (padrão e do usuário), cadastro e exclusão.
 */
public class CategoriasActivity extends AppCompatActivity implements CadastrarCategoriaDialog.NoticeDialogListener,
        CategoriaAdapter.NotificarCategoriaDeletada {

    /**
     * Created in onCreate; atualizarLista replaces its data, so it must exist before any dialog or
     * delete callback arrives.
     */
    private CategoriaAdapter categoriaAdapter;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.cadastro_titulo_categorias);

        dbHelper = DatabaseHelper.getInstance(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_categorias);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));

        categoriaAdapter = new CategoriaAdapter(this, carregarCategorias());
        categoriaAdapter.setNotificarCategoriaDeletada(this);
        recyclerView.setAdapter(categoriaAdapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_nova_categoria);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CadastrarCategoriaDialog().show(getSupportFragmentManager(), "cadastrarCategoria");
            }
        });
    }

    /**
     * As categorias padrão seguidas das cadastradas pelo usuário.
     */
    private List<Categoria> carregarCategorias() {
        // Builds a new list on each call; addAll needs getCategoriasPadrao to return a modifiable
        // list.
        List<Categoria> categorias = Utils.getCategoriasPadrao(getResources());
        categorias.addAll(dbHelper.listarCategorias());
        return categorias;
    }

    private void atualizarLista() {
        // notifyDataSetChanged redraws every row, since the new list may differ at any position.
        categoriaAdapter.setCategorias(carregarCategorias());
        categoriaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        atualizarLista();
    }

    /**
     * Cancelling changes nothing, so there is nothing to reload.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    @Override
    public void notificarCategoriaDeletada(Categoria categoria) {
        // Delete first, then reload, so the rebuilt list no longer holds the removed category.
        dbHelper.excluirCategoria(categoria);
        atualizarLista();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
