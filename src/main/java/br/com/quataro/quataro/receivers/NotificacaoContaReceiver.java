/*
 * Schedules a daily wake-up alarm at the user's chosen time. When the alarm fires, it hands the
 * work to AgendarNotificacaoContaService under a wake lock. setAlarm falls back to cancelAlarm
 * when both notification switches are off; otherwise it registers the repeating alarm and enables
 * BootReceiver, and cancelAlarm undoes both. The alarm broadcast targets this same class, which is
 * how control returns to onReceive.
 */
package br.com.quataro.quataro.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import br.com.quataro.quataro.services.AgendarNotificacaoContaService;

import java.util.Calendar;

/**
 * Classe responsável por receber ação de alarme e disparar a pesquisa de contas para notificar.
 */
public class NotificacaoContaReceiver extends WakefulBroadcastReceiver {

    private AlarmManager alarmManager;

    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AgendarNotificacaoContaService.class);
        // startWakefulService holds a wake lock until the service calls completeWakefulIntent, so
        // the device stays awake while contas are checked.
        startWakefulService(context, service);
    }

    public void setAlarm(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean notificacaoAtiva = sharedPref.getBoolean("pref_ativar_notificacao", false);
        boolean notificacaoVencidas = sharedPref.getBoolean("pref_ativar_notificacao_vencidas", false);

        if (!notificacaoAtiva && !notificacaoVencidas) {
            cancelAlarm(context);
        } else {

            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, NotificacaoContaReceiver.class);
            // Request code 0 and no flags match the PendingIntent built in cancelAlarm, so the
            // system treats them as the same alarm and cancel removes it.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            // Expected as hours and minutes split by a colon: "10:00" gives hour 10, minute 0.
            // Text without a colon, or with non-digits, throws.
            String horaNotificacao = sharedPref.getString("pref_hora_notificacao", "10:00"); //Ler hora notificacao

            Calendar calAgendamento = Calendar.getInstance();
            calAgendamento.setTimeInMillis(System.currentTimeMillis());
            calAgendamento.set(Calendar.HOUR_OF_DAY, Integer.valueOf(horaNotificacao.split(":")[0]));
            calAgendamento.set(Calendar.MINUTE, Integer.valueOf(horaNotificacao.split(":")[1]));
            calAgendamento.set(Calendar.SECOND, 0);

            // Verifica se o alarme ja não passou da hora, caso tenha passado, agenda o alarme para o dia seguinte.
            if (calAgendamento.compareTo(Calendar.getInstance()) <= 0) {
                // Reached when the chosen time today is now or already past. With 10:00 set and
                // the time now 11:30, the first run moves to 10:00 tomorrow.
                calAgendamento.add(Calendar.DATE, 1);
            }

            // Fires once a day from that first time; RTC_WAKEUP wakes the device if it is asleep.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calAgendamento.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

            // Ativar o receiver para reiniciar o servico quando o dispositivo for reiniciado
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            // Lets BootReceiver run after a device restart for as long as notifications stay
            // enabled.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void cancelAlarm(Context context) {
        // Se o alarme tiver sido definido, cancelar.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilt here rather than read from the fields, since this instance may never have run
        // setAlarm.
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificacaoContaReceiver.class), 0);
        if (alarmManager!= null) {
            alarmManager.cancel(alarmIntent);
        }

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
