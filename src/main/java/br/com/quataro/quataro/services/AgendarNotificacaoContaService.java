/*
 * Looks up contas due soon and contas already overdue, per the user's preferences, and posts one
 * notification for each non-empty group. onHandleIntent reads the lead time and the two switches,
 * queries DatabaseHelper, and calls notificar. notificar builds the title, colour and a multi-line
 * body from getBigTextStyle, then plays a sound and posts. The run ends by releasing the wake lock
 * taken through NotificacaoContaReceiver.
 */
package br.com.quataro.quataro.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.activities.MainActivity;
import br.com.quataro.quataro.database.DatabaseHelper;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.receivers.NotificacaoContaReceiver;
import br.com.quataro.quataro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Classe responsável por verificar se há contas a vencer e vencidas para exibir uma notificação.
 */
public class AgendarNotificacaoContaService extends IntentService {

    /**
     * Static and incremented before each post, so ids start at 2 and each notification gets its
     * own slot instead of replacing the last one. It starts again from 1 when the process
     * restarts.
     */
    private static int ID_NOTIFICACAO = 1;

    private static final String TAG = "QuataRo";

    private NotificationManager notificationManager;

    public AgendarNotificacaoContaService() {
        super("AgendarNotificacaoContaService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext()); //Obter instância do db

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The lead time in days is stored as text, with "0" by default; a non-numeric value
        // throws.
        int antecedenciaNotif = Integer.valueOf(sharedPref.getString("pref_antecedencia_notificacao", "0"));

        // A lead of 3 gives the start of the day three days after Utils.DT_HOJE; 0 gives the start
        // of that same day.
        DateTime dataLimiteContas = Utils.DT_HOJE.plusDays(antecedenciaNotif).withTimeAtStartOfDay();

        boolean notificacaoAtiva = sharedPref.getBoolean("pref_ativar_notificacao", false);
        boolean notificacaoVencidas = sharedPref.getBoolean("pref_ativar_notificacao_vencidas", false);

        // Stays null when due-soon notifications are off, and the check below treats that the same
        // as an empty result.
        List<Conta> contasAvencer = null;
        if (notificacaoAtiva) {
            // Buscar contas ate a data-limite.
            contasAvencer = databaseHelper.buscarContasAVencer(dataLimiteContas.toDate());
        }

        List<Conta> contasVencidas = new ArrayList<>();

        if (notificacaoVencidas) {
            contasVencidas.addAll(databaseHelper.buscarContasVencidas());
        }

        if (contasAvencer != null && !contasAvencer.isEmpty()) {
            notificar(contasAvencer, false);
        }

        if (!contasVencidas.isEmpty()) {
            notificar(contasVencidas, true);
        }

        // Release the wake lock provided by the BroadcastReceiver.
        if (intent != null) {
            // Releases the wake lock that startWakefulService acquired; this is skipped when the
            // intent is null.
            NotificacaoContaReceiver.completeWakefulIntent(intent);
        }
    }

    private synchronized void notificar(List<Conta> contas, boolean vencida) {
        ID_NOTIFICACAO++;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        String titulo;

        // The title picks overdue or due-soon wording, in plural form when there is more than one
        // conta; a single overdue conta uses msg_conta_vencida.
        if (vencida) {
            if (contas.size() > 1) {
                titulo = getResources().getString(R.string.msg_contas_vencidas);
            } else {
                titulo = getResources().getString(R.string.msg_conta_vencida);
            }
        } else {
            if (contas.size() > 1) {
                titulo = getResources().getString(R.string.msg_contas_vencendo);
            } else {
                titulo = getResources().getString(R.string.msg_conta_vencendo);
            }
        }

        // The title leads with the count, so 3 contas give "3 " plus the plural string. The
        // vibration pattern alternates waits and buzzes in milliseconds, starting with a 200 ms
        // wait.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notificacao_conta)
                        .setContentTitle(contas.size() + " " + titulo) //exibir a qtd de contas
                        .setStyle(getBigTextStyle(contas, vencida))
                        .setVibrate(new long[]{200l, 300, 200, 300, 200, 300});

        // The accent colour differs between overdue and due-soon notifications.
        if (vencida) {
            mBuilder.setColor(Color.parseColor("#C20808"));
        } else {
            mBuilder.setColor(Color.parseColor("#051575"));
        }

        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();

        notificationManager.notify(ID_NOTIFICACAO, notification);

        // Plays the app's notification sound, and the player releases itself once playback
        // finishes.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.notificacao);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }

    /**
     * Builds the expanded body with one line per conta, showing description, due date and amount
     * formatted for the device locale. Only the first five contas, in list order, are shown.
     */
    private NotificationCompat.BigTextStyle getBigTextStyle(List<Conta> contas, boolean vencida) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        int qtdLinhas;

        // Capped at 5, so 3 contas give 3 lines and 8 give 5.
        if (contas.size() < 5) {
            qtdLinhas = contas.size();
        } else {
            qtdLinhas = 5;
        }

        StringBuilder sbTexto = new StringBuilder();

        for (int i = 0; i < qtdLinhas; i++) {

            if (vencida) {
                Conta conta = contas.get(i);
                sbTexto.append(String.format(getResources().getString(R.string.msg_linha_contas_vencidas),
                        conta.getDescricao(),
                        Utils.dateToString(conta.getVencimento(), getResources().getConfiguration().locale),
                        Utils.formatarMonetario(conta.getValor(), getResources().getConfiguration().locale)));

                // Each line ends with the platform line separator, the last line included.
                sbTexto.append(System.getProperty("line.separator"));

            } else {
                Conta conta = contas.get(i);
                sbTexto.append(String.format(getResources().getString(R.string.msg_linha_contas_a_vencer),
                        conta.getDescricao(),
                        Utils.dateToString(conta.getVencimento(), getResources().getConfiguration().locale),
                        Utils.formatarMonetario(conta.getValor(), getResources().getConfiguration().locale)));

                sbTexto.append(System.getProperty("line.separator"));

            }
        }
        // Runs only when contas are left out. With 7 contas, 2 are left out and the plural summary
        // is picked; with 6, 1 is left out and the singular is picked. The text also gets a
        // trailing ellipsis.
        if (contas.size() > 5) {
            bigTextStyle.setSummaryText(contas.size() - 5 > 1 ?
                    getResources().getString(R.string.msg_qtd_contas)
                    : getResources().getString(R.string.msg_qtd_conta));
            sbTexto.append(" ...");
        }

        return bigTextStyle.bigText(sbTexto.toString());
    }
}
