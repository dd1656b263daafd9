/*
 * Shows the preferences from R.xml.preferencias and handles two custom clicks: the notification
 * time opens a TimePickerDialog and the Google account entry opens the system account chooser.
 * Chosen values go into the default SharedPreferences; while the screen is resumed,
 * onSharedPreferenceChanged reacts to each write by rescheduling the notification alarm for keys
 * containing "notificacao" and by refreshing the summaries. The time is kept as text and split on
 * ":" both when it is read for the dialog and for the summary.
 */
package br.com.quataro.quataro.activities;

import android.accounts.AccountManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.preferences.GoogleAccountPreference;
import br.com.quataro.quataro.receivers.NotificacaoContaReceiver;
import br.com.quataro.quataro.utils.Utils;

import java.util.Calendar;

/**
 * Activity: Preferências (notificações, conta do Google, backup e restauração).
 */
public class PreferenciasActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code checked in onActivityResult to recognise the account chooser's result.
     */
    private static final int REQUEST_CONTA_GOOGLE = 1;

    private static final String PREF_HORA_NOTIFICACAO = "pref_hora_notificacao";

    private static final String PREF_CONTA_GOOGLE = "pref_conta_google";

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencias);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        findPreference(PREF_HORA_NOTIFICACAO).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                abrirSeletorHora();
                return true;
            }
        });

        findPreference(PREF_CONTA_GOOGLE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only accounts of type com.google are offered; the chosen one comes back in
                // onActivityResult.
                Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                        false, null, null, null, null);
                startActivityForResult(intent, REQUEST_CONTA_GOOGLE);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so writes reach this listener while the
        // screen is visible; atualizarResumos here also covers changes made while it was paused.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        atualizarResumos();
    }

    @Override
    protected void onPause() {
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Substring test, so pref_hora_notificacao and any other key containing notificacao
        // trigger the reschedule.
        if (key.contains("notificacao")) {
            // Reagendar (ou cancelar) o alarme com as novas preferências.
            new NotificacaoContaReceiver().setAlarm(this);
        }
        atualizarResumos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the chooser gives another result code or null data, and the stored account
        // stays as it was.
        if (requestCode == REQUEST_CONTA_GOOGLE && resultCode == RESULT_OK && data != null) {
            ((GoogleAccountPreference) findPreference(PREF_CONTA_GOOGLE))
                    .salvarValor(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        }
    }

    private void abrirSeletorHora() {
        // Falls back to 10:00 when nothing is stored; the value must be hour and minute joined by
        // a colon, since hora[0] and hora[1] are both parsed.
        String[] hora = sharedPref.getString(PREF_HORA_NOTIFICACAO, "10:00").split(":");

        // The final true opens the picker in 24-hour mode, matching the two-digit hour:minute
        // summary.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int horaDia, int minuto) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, horaDia);
                cal.set(Calendar.MINUTE, minuto);
                // Writing the preference fires onSharedPreferenceChanged, which reschedules the
                // alarm and updates the summary.
                sharedPref.edit().putString(PREF_HORA_NOTIFICACAO, Utils.getHoras(cal.getTime())).apply();
            }
        }, Integer.valueOf(hora[0]), Integer.valueOf(hora[1]), true).show();
    }

    private void atualizarResumos() {
        String[] hora = sharedPref.getString(PREF_HORA_NOTIFICACAO, "10:00").split(":");
        // Pads both parts to two digits, so a stored 9:5 shows as 09:05.
        findPreference(PREF_HORA_NOTIFICACAO).setSummary(String.format("%02d:%02d",
                Integer.valueOf(hora[0]), Integer.valueOf(hora[1])));

        // Shows the saved account name, or the default summary text until one is chosen.
        findPreference(PREF_CONTA_GOOGLE).setSummary(sharedPref.getString(PREF_CONTA_GOOGLE,
                getString(R.string.pref_conta_google_resumo)));
    }
}
