/*
 * Shows a read-only dialog with one Conta's description, value formatted as money, due and payment
 * dates, and notes. The Conta must be supplied through setConta before the dialog is created,
 * because onCreateDialog fills the fields from it at once. The single button only dismisses the
 * dialog.
 */
package br.com.quataro.quataro.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.utils.Utils;

public class DetalheContaDialog extends DialogFragment {

    private Conta conta;
    /**
     * Takes no arguments; the Conta to show comes only through setConta.
     */
    public DetalheContaDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_detalhe_conta, null);
        builder.setView(mView);
        builder.setTitle(getResources().getString(R.string.detalhes_conta));

        // Add the buttons
        builder.setPositiveButton(getResources().getString(R.string.fechar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Fechar modal
                DetalheContaDialog.this.dismiss();
            }
        });

        // Fields are filled before create(), so the view is complete when the dialog is returned.
        popularCampos(mView);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void popularCampos(View mView) {
        TextView textDescricao = (TextView) mView.findViewById(R.id.text_descricao);
        // A null conta makes this line throw, so setConta has to be called first.
        textDescricao.setText(conta.getDescricao());

        TextView textValor = (TextView) mView.findViewById(R.id.text_valor);
        // Value, due date and payment date are all formatted with the current device locale.
        textValor.setText(Utils.formatarMonetario(conta.getValor(), getResources().getConfiguration().locale));

        TextView textVencimento = (TextView) mView.findViewById(R.id.text_vencimento);
        textVencimento.setText(Utils.dateToString(conta.getVencimento(), getResources().getConfiguration().locale));

        TextView textPagamento = (TextView) mView.findViewById(R.id.text_pagamento);
        textPagamento.setText(Utils.dateToString(conta.getPagamento(), getResources().getConfiguration().locale));

        TextView textObservacao = (TextView) mView.findViewById(R.id.text_observacao);
        textObservacao.setText(conta.getObservacao());

    }

    public Conta getConta() {
        return conta;
    }

    public void setConta(Conta conta) {
        this.conta = conta;
    }
}
