/*
 * Robolectric test of the category screen. The list starts with the default names from
 * R.array.categorias_padrao, and those rows cannot be deleted. A category added through the
 * floating button's dialog appears as an extra row that can be deleted. listarCategorias on the
 * database holds only the category the user added: it is empty again after the delete.
 */
package br.com.quataro.quataro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.quataro.quataro.BancoDeTeste;
import br.com.quataro.quataro.R;
import br.com.quataro.quataro.adapters.CategoriaAdapter;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Categoria;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriasActivityTest {

    @Before
    public void setUp() throws Exception {
        BancoDeTeste.reiniciar();
    }

    /** Dispõe todas as linhas da lista e devolve a da posição pedida. */
    private static CategoriaAdapter.ViewHolder linha(RecyclerView lista, int posicao) {
        // A fixed 480x20000 layout is tall enough for every row to get a bound view holder, so
        // findViewHolderForAdapterPosition does not return null for rows off screen.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 20000);
        return (CategoriaAdapter.ViewHolder) lista.findViewHolderForAdapterPosition(posicao);
    }

    @Test
    public void cadastraListaEExcluiCategoria() throws Exception {
        CategoriasActivity a = Robolectric.buildActivity(CategoriasActivity.class).setup().get();
        RecyclerView lista = (RecyclerView) a.findViewById(R.id.recycler_categorias);
        int padrao = a.getResources().getStringArray(R.array.categorias_padrao).length;
        assertEquals(padrao, lista.getAdapter().getItemCount());
        // Default categories show their delete button as INVISIBLE.
        assertEquals(View.INVISIBLE, linha(lista, 0).buttonDeletar.getVisibility());

        a.findViewById(R.id.fab_nova_categoria).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View msgErro = dialog.findViewById(R.id.text_msg_erro);

        // Sem descrição: a mensagem aparece e nada é salvo
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty description shows the error message and leaves the dialog's save without
        // effect.
        assertEquals(View.VISIBLE, msgErro.getVisibility());

        ((EditText) dialog.findViewById(R.id.text_descricao)).setText("Pets");
        ((Spinner) dialog.findViewById(R.id.spinner_cor)).setSelection(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list updates only after the save result is delivered to the main thread. The loop
        // polls up to 200 times with 10 ms sleeps (about 2 s), idling the main looper each time,
        // and stops as soon as the count changes.
        for (int i = 0; i < 200 && lista.getAdapter().getItemCount() == padrao; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(padrao + 1, lista.getAdapter().getItemCount());
        List<Categoria> salvas = DatabaseHelper.getInstance(a).listarCategorias();
        // The only saved category, so index 0. Color position 2 is stored as "#673AB7".
        assertEquals("#673AB7", salvas.get(0).getCor());

        // The new row comes after all the defaults, at position padrao.
        CategoriaAdapter.ViewHolder nova = linha(lista, padrao);
        assertEquals("Pets", nova.descricaoText.getText().toString());
        assertEquals(View.VISIBLE, nova.buttonDeletar.getVisibility());
        nova.buttonDeletar.performClick();
        // The row disappears and the database is empty as soon as the click returns, with no
        // idling needed.
        assertEquals(padrao, lista.getAdapter().getItemCount());
        assertTrue(DatabaseHelper.getInstance(a).listarCategorias().isEmpty());
    }
}
