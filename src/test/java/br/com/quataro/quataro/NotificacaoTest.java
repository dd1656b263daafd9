/*
 * Tests the bill-reminder path end to end under Robolectric. It covers the preferences screen that
 * schedules the daily alarm and enables the boot receiver, and the boot and alarm receivers that
 * re-arm the alarm and start the service. It also covers the service that posts notifications for
 * bills coming due and overdue. setUp drops the database singleton so every test starts empty.
 * Helpers save bills relative to today, run the service synchronously and check that the alarm is
 * set for 8:30 within the next day and repeats daily.
 */
package br.com.quataro.quataro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import br.com.quataro.quataro.activities.PreferenciasActivity;
import br.com.quataro.quataro.activities.PreferenciasBackupGoogleDriveActivity;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.receivers.BootReceiver;
import br.com.quataro.quataro.receivers.NotificacaoContaReceiver;
import br.com.quataro.quataro.services.AgendarNotificacaoContaService;
import br.com.quataro.quataro.utils.Utils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    private Context ctx;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarmes;

    @Before
    public void setUp() throws Exception {
        // Must run before the first DatabaseHelper.getInstance; otherwise the test would reuse the
        // previous test's database.
        BancoDeTeste.reiniciar();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        alarmes = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Registers the notification sound resource with the shadow media player, with a 100 ms
        // duration and no preparation delay, so playing it does not fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName()
                + "/" + R.raw.notificacao), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void preferenciasAgendamECancelamOAlarme() {
        ActivityController<PreferenciasActivity> controle = Robolectric.buildActivity(PreferenciasActivity.class).setup();
        PreferenciasActivity tela = controle.get();

        // These two clicks toggle both notification switches on; the matching pair further down
        // toggles them off again.
        clicar(tela, "pref_ativar_notificacao");
        clicar(tela, "pref_ativar_notificacao_vencidas");
        clicar(tela, "pref_hora_notificacao");
        TimePickerDialog relogio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker; the positive button then stores the value, which is expected
        // as "8:30" with no leading zero on the hour.
        relogio.updateTime(8, 30);
        relogio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opens the lead-time list; the next line picks item position 3, whose stored value is
        // expected to be "3".
        clicar(tela, "pref_antecedencia_notificacao");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Drains the main looper so the listeners that react to the preference changes, such as
        // the alarm rescheduling, have run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("8:30", prefs.getString("pref_hora_notificacao", null));
        assertEquals("3", prefs.getString("pref_antecedencia_notificacao", null));
        assertAlarmeAs0830();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, estadoBootReceiver());

        // Conta do Google escolhida no seletor de contas da plataforma
        clicar(tela, "pref_conta_google");
        // The account preference starts an activity for result. Pausing and resuming around
        // receiveResult mimics returning from the platform chooser, after which the name is
        // expected both in the prefs and as the summary.
        Intent escolha = shadowOf(tela).getNextStartedActivityForResult().intent;
        controle.pause();
        shadowOf(tela).receiveResult(escolha, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ana@gmail.com"));
        controle.resume();
        assertEquals("ana@gmail.com", prefs.getString("pref_conta_google", null));
        assertEquals("ana@gmail.com", String.valueOf(tela.findPreference("pref_conta_google").getSummary()));

        // Found through the title-text fallback in clicar, and expected to open the Drive backup
        // screen.
        clicar(tela, "fazer backup");
        assertEquals(PreferenciasBackupGoogleDriveActivity.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        clicar(tela, "pref_ativar_notificacao");
        clicar(tela, "pref_ativar_notificacao_vencidas");
        // With both switches off, the alarm is expected to be cancelled and the boot receiver
        // disabled, so nothing re-arms after a reboot.
        assertTrue(alarmes.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, estadoBootReceiver());
    }

    @Test
    public void servicoNotificaContasAVencerEVencidas() {
        // The lead time is 3 days. Luz, due in 2 days, falls inside that window; Aluguel, due in
        // 10, falls outside; Agua, 5 days late, is overdue. So two notifications are expected,
        // each listing one bill.
        ativar(true, true);
        Conta proxima = salvar("Luz", 2);
        salvar("Aluguel", 10);
        Conta vencida = salvar("Agua", -5);

        List<Notification> notificacoes = executarServico();

        assertEquals(2, notificacoes.size());
        assertNotificacao(notificacoes.get(0), "1 conta vencendo", R.string.msg_linha_contas_a_vencer, proxima);
        assertNotificacao(notificacoes.get(1), "1 conta vencida", R.string.msg_linha_contas_vencidas, vencida);
    }

    @Test
    public void apenasVencidasComMaisDeCincoContas() {
        ativar(false, true);
        salvar("Luz", 2);
        // Seven overdue bills, from 1 to 7 days late; only the overdue switch is on, so Luz must
        // not appear. The body is expected to have six lines, the last ending in " ...", with a
        // count summary.
        for (int i = 1; i <= 7; i++) {
            salvar("Conta " + i, -i);
        }

        List<Notification> notificacoes = executarServico();

        assertEquals(1, notificacoes.size());
        Notification n = notificacoes.get(0);
        assertEquals("7 contas vencidas", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ctx.getString(R.string.msg_qtd_contas),
                n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        String texto = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertEquals(6, texto.split("\n").length);
        assertTrue(texto.endsWith(" ..."));
    }

    @Test
    public void bootReagendaOAlarmeQueIniciaOServico() {
        ativar(true, false);
        // The hour is written directly because this test never opens the preferences screen.
        prefs.edit().putString("pref_hora_notificacao", "8:30").commit();

        new BootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertAlarmeAs0830();
        // O disparo do alarme entrega a intent ao NotificacaoContaReceiver, que inicia o serviço.
        Intent disparo = shadowOf(alarmes.peekNextScheduledAlarm().operation).getSavedIntent();
        new NotificacaoContaReceiver().onReceive(ctx, disparo);
        assertEquals(AgendarNotificacaoContaService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Toca na linha da preferência com a chave (ou, sem chave, com o título que contém o texto). */
    private void clicar(PreferenciasActivity tela, String chave) {
        ListAdapter itens = tela.getListView().getAdapter();
        for (int i = 0; i < itens.getCount(); i++) {
            android.preference.Preference p = (android.preference.Preference) itens.getItem(i);
            // The key must match exactly; only the title is lowercased, so the search text must be
            // passed in lowercase. The first row that matches in list order is clicked.
            if (chave.equals(p.getKey()) || String.valueOf(p.getTitle()).toLowerCase().contains(chave)) {
                tela.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row matches, instead of silently clicking nothing.
        throw new AssertionError("Preferência não encontrada: " + chave);
    }

    private void assertAlarmeAs0830() {
        List<ShadowAlarmManager.ScheduledAlarm> agendados = alarmes.getScheduledAlarms();
        assertEquals(1, agendados.size());
        long disparo = agendados.get(0).getTriggerAtMs();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(disparo);
        assertEquals(8, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cal.get(Calendar.MINUTE));
        // The trigger must be in the future and at most one day ahead. At 9:00 the alarm must be
        // for tomorrow at 8:30; at 7:00, for today at 8:30.
        assertTrue(disparo > System.currentTimeMillis());
        assertTrue(disparo <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // The alarm must repeat at exactly one-day intervals.
        assertEquals(AlarmManager.INTERVAL_DAY, agendados.get(0).getIntervalMs());
    }

    private int estadoBootReceiver() {
        return ctx.getPackageManager().getComponentEnabledSetting(new ComponentName(ctx, BootReceiver.class));
    }

    private void ativar(boolean aVencer, boolean vencidas) {
        prefs.edit().putBoolean("pref_ativar_notificacao", aVencer)
                .putBoolean("pref_ativar_notificacao_vencidas", vencidas)
                .putString("pref_antecedencia_notificacao", "3").commit();
    }

    private Conta salvar(String descricao, int dias) {
        Conta conta = new Conta();
        conta.setDescricao(descricao);
        conta.setCategoria("Casa");
        // Dates are counted from Utils.DT_HOJE, so a negative dias gives a bill already past due;
        // every bill is 120.50 in the category Casa.
        conta.setVencimento(Utils.DT_HOJE.plusDays(dias).toDate());
        conta.setValor(new BigDecimal("120.50"));
        DatabaseHelper.getInstance(ctx).salvarConta(conta);
        return conta;
    }

    private List<Notification> executarServico() {
        // handleIntent runs the service's work on the test thread, so every notification has been
        // posted by the time it returns.
        Robolectric.buildIntentService(AgendarNotificacaoContaService.class, new Intent()).create().handleIntent();
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void assertNotificacao(Notification n, String titulo, int linha, Conta conta) {
        // The expected line is built from the same format resource and Utils formatters for the
        // current locale, plus the platform line separator, so the check holds in any locale.
        Locale locale = ctx.getResources().getConfiguration().locale;
        assertEquals(titulo, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(String.format(ctx.getString(linha), conta.getDescricao(),
                Utils.dateToString(conta.getVencimento(), locale),
                Utils.formatarMonetario(conta.getValor(), locale)) + System.getProperty("line.separator"),
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
