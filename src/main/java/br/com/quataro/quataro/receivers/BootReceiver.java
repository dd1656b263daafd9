package br.com.quataro.quataro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Classe responsável por agendar novamente o alarme de notificação quando o dispositivo é reiniciado.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new NotificacaoContaReceiver().setAlarm(context);
        }
    }
}
