package br.com.quataro.quataro.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.adapters.SpinnerCorCategoriaAdapter;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Categoria;
import br.com.quataro.quataro.utils.Utils;

/**
 * Dialog that creates a Categoria. The host Context must implement NoticeDialogListener, and it is
 * told after the save finishes.
 */
public class CadastrarCategoriaDialog extends DialogFragment {

    private Spinner spinnerCor;
    private EditText textDescricao;
    private TextView textMsgValidacao;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    NoticeDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_cadastrar_categoria, null);
        builder.setView(mView);
        builder.setTitle(getResources().getString(R.string.titulo_nova_categoria));
        // Back and outside taps cannot close the dialog. Only Cancel, or a successful save,
        // dismisses it.
        builder.setCancelable(false);

        spinnerCor = (Spinner) mView.findViewById(R.id.spinner_cor);
        SpinnerCorCategoriaAdapter spinnerCorCategoriaAdapter = new SpinnerCorCategoriaAdapter(this.getContext(), R.id.spinner_cor, Utils.getListaCores());
        spinnerCor.setAdapter(spinnerCorCategoriaAdapter);

        textDescricao = (EditText) mView.findViewById(R.id.text_descricao);
        textMsgValidacao = (TextView) mView.findViewById(R.id.text_msg_erro);

        // Add the buttons
        builder.setPositiveButton(getResources().getString(R.string.salvar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Handled by CustomListener so the dialog stays open on validation errors
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                CadastrarCategoriaDialog.this.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        // show() must come before getButton(), because AlertDialog buttons are null until the
        // dialog is shown.
        alertDialog.show();

        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the button's listener skips AlertDialog's automatic dismiss, so a validation
        // error leaves the dialog open.
        positive.setOnClickListener(new CustomListener(alertDialog));

        // Create the AlertDialog object and return it
        return alertDialog;
    }

    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            // Hide any earlier error first so a valid retry does not keep showing it.
            textMsgValidacao.setVisibility(View.INVISIBLE);

            // Only an empty string is rejected. A description of just spaces passes.
            if (textDescricao.getText().toString().isEmpty()) {
                textMsgValidacao.setVisibility(View.VISIBLE);
            } else {
                salvar();
            }
        }
    }

    private void salvar() {
        final Categoria categoria = new Categoria();
        categoria.setDescricao(textDescricao.getText().toString());
        // If the colour list is empty, getSelectedItem() returns null and this line throws.
        categoria.setCor(spinnerCor.getSelectedItem().toString());

        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());

        // The database write runs off the UI thread. onPreExecute and onPostExecute run on the UI
        // thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // This progress dialog is not cancelable, so it stays up until the save finishes.
                progressDialog = ProgressDialog.show(CadastrarCategoriaDialog.this.getContext(), getResources().getString(R.string.salvando_dados),
                        getResources().getString(R.string.aguarde), true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                dbHelper.salvarCategoria(categoria);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The host is notified before anything is dismissed, so it can refresh while this
                // fragment is still attached.
                mListener.onDialogPositiveClick(CadastrarCategoriaDialog.this);

                progressDialog.dismiss();
                CadastrarCategoriaDialog.this.dismiss();
            }
        };

        task.execute();
    }

}
