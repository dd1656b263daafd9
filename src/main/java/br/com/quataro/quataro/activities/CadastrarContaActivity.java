/*
 * Shows a form for a conta and writes it through DatabaseHelper, either as a new row or as an
 * update of the conta passed in the intent. onCreate binds the views, fills both spinners, wires
 * the money formatter and the date pickers, then reads the extras and, when editing, loads the
 * form through preencherFormulario. The save button runs validar first; salvar then copies every
 * field into contaEdicao or a new Conta and closes the screen. contaEdicao doubles as the
 * edit-mode flag: validar and salvar both test it for null, and salvar uses it to choose between
 * atualizarConta and salvarConta.
 */
package br.com.quataro.quataro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.dialogs.DatePickerFragment;
import br.com.quataro.quataro.models.Categoria;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.models.TipoRepeticao;
import br.com.quataro.quataro.models.TipoRepeticaoSpinner;
import br.com.quataro.quataro.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity: cadastro de uma conta nova ou edição de uma conta existente (extra "contaEdicao").
 */
public class CadastrarContaActivity extends AppCompatActivity {

    private EditText textDescricao;
    private Spinner spinnerCategoria;
    private EditText textValor;
    private AppCompatEditText textVencimento;
    private Spinner spinnerRepeticao;
    private AppCompatEditText textTerminoRepeticao;
    private EditText textObservacao;

    private DatabaseHelper dbHelper;
    /**
     * Device locale, used for every money and date conversion so the text in the fields parses
     * back with the same format it was written in.
     */
    private Locale locale;
    /**
     * Null when creating; otherwise the object loaded in onCreate, which salvar mutates and passes
     * to atualizarConta, so its id and any field the form does not show are kept.
     */
    private Conta contaEdicao;
    /**
     * Taken from the edicaoContaVencida extra, false when absent; when true validar accepts any
     * due date.
     */
    private boolean edicaoContaVencida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastrar_conta);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = DatabaseHelper.getInstance(this);
        locale = getResources().getConfiguration().locale;

        textDescricao = (EditText) findViewById(R.id.edit_descricao);
        spinnerCategoria = (Spinner) findViewById(R.id.spinner_categoria);
        textValor = (EditText) findViewById(R.id.edit_valor);
        textVencimento = (AppCompatEditText) findViewById(R.id.edit_vencimento);
        spinnerRepeticao = (Spinner) findViewById(R.id.spinner_repeticao);
        textTerminoRepeticao = (AppCompatEditText) findViewById(R.id.edit_termino_repeticao);
        textObservacao = (EditText) findViewById(R.id.edit_observacao);

        // Default categories come first and user categories after, the same order
        // CategoriasActivity shows; addAll needs the list returned by getCategoriasPadrao to be
        // modifiable.
        List<Categoria> categorias = Utils.getCategoriasPadrao(getResources());
        categorias.addAll(dbHelper.listarCategorias());
        ArrayAdapter<Categoria> categoriaAdapter = new ArrayAdapter<Categoria>(this,
                android.R.layout.simple_spinner_item, categorias);
        categoriaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategoria.setAdapter(categoriaAdapter);

        ArrayAdapter<TipoRepeticaoSpinner> repeticaoAdapter = new ArrayAdapter<TipoRepeticaoSpinner>(this,
                android.R.layout.simple_spinner_item, Utils.tipoRepeticaoToStringList(getResources(), getPackageName()));
        repeticaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRepeticao.setAdapter(repeticaoAdapter);
        // The spinner also reports the selection made later by preencherFormulario, so the término
        // field's visibility follows the loaded conta.
        spinnerRepeticao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // O término da repetição só faz sentido para uma conta que se repete
                textTerminoRepeticao.setVisibility(getTipoRepeticao() == TipoRepeticao.NUNCA ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Valor digitado como dinheiro: a cada dígito o texto é formatado novamente
        textValor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatado = Utils.formatarMonetario(s.toString(), locale);
                if (!formatado.equals(s.toString())) {
                    // The listener is detached before setText because setText would call
                    // afterTextChanged again and recurse; the equals check above also ends the
                    // cycle once the text is already formatted.
                    textValor.removeTextChangedListener(this);
                    textValor.setText(formatado);
                    // Replacing the text moves the cursor, so it is put at the end, where the next
                    // digit goes.
                    textValor.setSelection(formatado.length());
                    textValor.addTextChangedListener(this);
                }
            }
        });

        textVencimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDatePicker(textVencimento, R.string.cadastro_vencimento);
            }
        });
        textTerminoRepeticao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDatePicker(textTerminoRepeticao, R.string.cadastro_termino_repeticao);
            }
        });

        Button buttonSalvar = (Button) findViewById(R.id.button_salvar);
        buttonSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvar();
            }
        });

        // Both extras are optional; without contaEdicao the screen creates a new conta.
        edicaoContaVencida = getIntent().getBooleanExtra("edicaoContaVencida", false);
        Conta conta = (Conta) getIntent().getSerializableExtra("contaEdicao");
        if (conta != null) {
            // Uma ocorrência de conta recorrente (sem id) é editada pela conta de origem
            if (conta.getId() == null && conta.getIdContaOrigem() != null) {
                // From here on the form edits the origin conta, so salvar updates the origin row
                // and not the occurrence that was tapped.
                conta = dbHelper.buscarContaPorId(conta.getIdContaOrigem());
            }
            contaEdicao = conta;
            setTitle(R.string.cadastro_titulo_editar_conta);
            preencherFormulario(conta);
        } else {
            setTitle(R.string.cadastro_titulo_nova_conta);
        }
    }

    /**
     * The same string id serves as the dialog title and as its fragment tag; the fragment is
     * handed the field it belongs to.
     */
    private void mostrarDatePicker(AppCompatEditText campo, int titulo) {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setValueView(campo);
        datePicker.setTitulo(getString(titulo));
        datePicker.show(getSupportFragmentManager(), getString(titulo));
    }

    /**
     * Reads the enum from the selected item, so the repetition adapter must not be empty or the
     * selection is null.
     */
    private TipoRepeticao getTipoRepeticao() {
        return ((TipoRepeticaoSpinner) spinnerRepeticao.getSelectedItem()).getValor();
    }

    /**
     * Spinners are set by matching: categoria by its text (Categoria.toString) against the stored
     * name, repetition by enum identity. Neither loop breaks, so with duplicates the last match
     * wins; with no match the spinner keeps its current selection.
     */
    private void preencherFormulario(Conta conta) {
        textDescricao.setText(conta.getDescricao());

        for (int i = 0; i < spinnerCategoria.getCount(); i++) {
            if (spinnerCategoria.getItemAtPosition(i).toString().equals(conta.getCategoria())) {
                spinnerCategoria.setSelection(i);
            }
        }

        textValor.setText(Utils.formatarMonetario(conta.getValor(), locale));
        textVencimento.setText(Utils.dateToString(conta.getVencimento(), locale));

        for (int i = 0; i < spinnerRepeticao.getCount(); i++) {
            if (((TipoRepeticaoSpinner) spinnerRepeticao.getItemAtPosition(i)).getValor() == conta.getTipoRepeticao()) {
                spinnerRepeticao.setSelection(i);
            }
        }
        // Left untouched when null, so a conta without an end date shows an empty field.
        if (conta.getTerminoRepeticao() != null) {
            textTerminoRepeticao.setText(Utils.dateToString(conta.getTerminoRepeticao(), locale));
        }
        textObservacao.setText(conta.getObservacao());
    }

    /**
     * Valida o formulário, mostrando nos campos o que está errado. Retorna true se estiver tudo certo.
     */
    private boolean validar() {
        // Every check runs even after a failure, so all invalid fields show their error at once.
        boolean valido = true;

        // Trimmed, so a description made only of spaces counts as empty.
        if (textDescricao.getText().toString().trim().isEmpty()) {
            textDescricao.setError(getString(R.string.cadastro_msg_descricao_obrigatoria));
            valido = false;
        }
        if (textValor.getText().toString().isEmpty()) {
            textValor.setError(getString(R.string.cadastro_msg_valor_obrigatorio));
            valido = false;
        }

        // Example: editing a conta whose due date is already past without touching the field keeps
        // the text equal to the formatted original, so the check passes even though
        // dataVencimentoValida rejects it; changing it to another past date fails.
        String sVencimento = textVencimento.getText().toString();
        if (sVencimento.isEmpty()) {
            textVencimento.setError(getString(R.string.cadastro_msg_vencimento_obrigatorio));
            valido = false;
        } else if (!edicaoContaVencida && !Utils.dataVencimentoValida(Utils.stringToDate(sVencimento, locale))
                && !(contaEdicao != null && sVencimento.equals(Utils.dateToString(contaEdicao.getVencimento(), locale)))) {
            // Uma data passada só é aceita na edição de conta vencida, ou se o vencimento da conta editada não mudou
            textVencimento.setError(getString(R.string.cadastro_msg_vencimento_anterior_hoje));
            valido = false;
        }

        return valido;
    }

    private void salvar() {
        if (!validar()) return;

        Conta conta = contaEdicao != null ? contaEdicao : new Conta();
        conta.setDescricao(textDescricao.getText().toString().trim());
        // Categoria is stored as the displayed text, which is what preencherFormulario matches
        // against later.
        conta.setCategoria(spinnerCategoria.getSelectedItem().toString());
        // Parsed with the same locale the TextWatcher used to format it.
        conta.setValor(Utils.stringToBigdecimal(textValor.getText().toString(), locale));
        conta.setVencimento(Utils.stringToDate(textVencimento.getText().toString(), locale));
        conta.setTipoRepeticao(getTipoRepeticao());

        // Stays null when the conta does not repeat or no end date was picked, so switching an
        // edited conta to NUNCA clears its old término.
        Date terminoRepeticao = null;
        String sTermino = textTerminoRepeticao.getText().toString();
        if (conta.getTipoRepeticao() != TipoRepeticao.NUNCA && !sTermino.isEmpty()) {
            terminoRepeticao = Utils.stringToDate(sTermino, locale);
        }
        conta.setTerminoRepeticao(terminoRepeticao);
        conta.setObservacao(textObservacao.getText().toString());

        if (contaEdicao != null) {
            dbHelper.atualizarConta(conta);
        } else {
            dbHelper.salvarConta(conta);
        }
        // Reached only after a successful validar; a failed validation returned earlier and keeps
        // the screen open with its errors.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the form without saving.
        finish();
        return true;
    }
}
