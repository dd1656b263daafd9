/*
 * Shows a date picker whose starting day comes from the text already in an optional target view,
 * or today's date if that text is empty, limited by optional minimum and maximum dates. Callers
 * configure it through the setters before it is shown, because onCreateDialog reads valueView,
 * minDate, maxDate and titulo. onDateSet writes the chosen date as formatted text into data and
 * valueView. When a Conta is attached, it also sets that Conta's payment date and then notifies
 * the listener.
 */
package br.com.quataro.quataro.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import br.com.quataro.quataro.adapters.ProximaContaAdapter;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    private String data;
    private View valueView;
    private Date minDate;
    private Date maxDate;
    private Conta conta;
    private String titulo;

    private ProximaContaAdapter.OnDataPagamentoInformadoListener dataPagamentoInformadoListener;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();

        // The empty default sends a null valueView to the today branch; a non-null valueView must
        // be an AppCompatEditText, or the cast throws.
        String sData = "";
        if (valueView != null) {
            sData = ((AppCompatEditText) valueView).getText().toString();
        }

        int year, month, day;

        if (sData.isEmpty()) {
            year = c.get(Calendar.YEAR);
            // Calendar months are zero-based (January is 0), which is also what DatePickerDialog
            // expects, so no adjustment is made.
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Parses with the device locale, the same one onDateSet uses to format, so text
            // written by this fragment reads back as the same day.
            Date d = Utils.stringToDate(sData, getResources().getConfiguration().locale);
            c.setTime(d);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dtDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        dtDialog.setTitle(titulo);

        // Bounds are given in epoch milliseconds; a null bound leaves that side of the picker
        // open.
        if (minDate != null) {
            dtDialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dtDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }

        return dtDialog;
    }

    public void setDataPagamentoInformadoListener(ProximaContaAdapter.OnDataPagamentoInformadoListener dataPagamentoInformadoListener) {
        this.dataPagamentoInformadoListener = dataPagamentoInformadoListener;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Acts only while the picker view is on screen, so a callback arriving after it is hidden
        // changes nothing.
        if (view.isShown()) {

            Calendar cal = Calendar.getInstance();
            // set(year, month, day) keeps the current time of day, so picking 5 March at 14:30
            // yields 5 March 14:30, not midnight.
            cal.set(year, month, day);

            data = Utils.dateToString(cal.getTime(), getResources().getConfiguration().locale);

            // With a Conta attached, dataPagamentoInformadoListener must already be set, because
            // it is called without a null check.
            if (conta != null) {
                conta.setPagamento(cal.getTime());
                dataPagamentoInformadoListener.dataPagamentoInformado(conta);
            }

            // instanceof is false for null, so with no valueView the date is kept only in data.
            if (valueView instanceof TextView) {
                ((TextView) valueView).setText(data);
            }
        }
    }

    /**
     * Null until onDateSet has run while the picker was shown.
     */
    public String getData() {
        return data;
    }

    public View getValueView() {
        return valueView;
    }

    public void setValueView(View valueView) {
        this.valueView = valueView;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Conta getConta() {
        return conta;
    }

    public void setConta(Conta conta) {
        this.conta = conta;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
