/*
 * Backs up every account (Conta) in the local database as one JSON file in the Drive app folder,
 * and records when that last succeeded. onCreate shows the saved last-backup text from the default
 * SharedPreferences. onConnected runs once the base class has connected the Drive client; it shows
 * the backup button and hides the spinner. A click runs BackupContasTask, which finds or creates
 * the file, writes the serialized list, commits it, syncs, and then stores the new timestamp on
 * the UI thread. The progress dialog field is shared by the activity and the task, so it is built
 * before execute.
 */
package br.com.quataro.quataro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.tasks.GoogleDriveTask;
import br.com.quataro.quataro.utils.ContaJsonSerializable;
import br.com.quataro.quataro.utils.Utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * Activity: Realizar Backup no Google Drive
 */
public class PreferenciasBackupGoogleDriveActivity extends GoogleDriveBackupBaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Key for the formatted date of the last successful backup. onCreate reads it and
     * atualizarDataBackup writes it.
     */
    public static String ULTIMO_BACKUP_PREFERENCE = "ultimo_backup_preference";

    private Button btnFazerBkp;
    private TextView textUltimoBkp;

    /**
     * A new dialog is built on each iniciarBackup call before the task starts, because the task's
     * callbacks show, update and dismiss this field.
     */
    private ProgressDialog progressDialogBackup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_backup_gdrive);

        btnFazerBkp = (Button) findViewById(R.id.btn_fazer_backup);
        btnFazerBkp.setOnClickListener(this);

        textUltimoBkp = (TextView) findViewById(R.id.txt_ultimo_bkp);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String ultimoBkp = settings.getString(ULTIMO_BACKUP_PREFERENCE, "");

        // getString returns the "" default when nothing is stored, so an empty value means no
        // backup has ever finished.
        if (!ultimoBkp.isEmpty()) {
            textUltimoBkp.setText(ultimoBkp);
        } else {
            textUltimoBkp.setText(R.string.nao_possui_backup);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        // The button is made visible only here, after the Drive client has connected.
        btnFazerBkp.setVisibility(View.VISIBLE);
        findViewById(R.id.progressbar_bkp).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fazer_backup:
                iniciarBackup();
                break;
        }
    }

    private void iniciarBackup(){

        // isOnline comes from the base class. When offline, only a toast is shown, and neither the
        // dialog nor the task is created.
        if(!isOnline()){
            Toast.makeText(this, R.string.sem_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialogBackup = new ProgressDialog(this);
        // The maximum of 100 matches the progress steps the task reports: 10, 30, 50, 70, 80 and
        // 100.
        progressDialogBackup.setMax(100);
        progressDialogBackup.setMessage(getString(R.string.titulo_executando_backup));
        progressDialogBackup.setTitle(getString(R.string.aguarde));
        progressDialogBackup.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        new BackupContasTask(this).execute();
    }

    /**
     * Task responsável por executar o backup
     */
    private final class BackupContasTask extends GoogleDriveTask<Void, Integer, String> {

        public BackupContasTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            progressDialogBackup.show();
        }

        @Override
        protected String doInBackgroundConnected(Void... args) {

            // Failures are returned as message strings rather than thrown. onPostExecute shows
            // whatever string comes back and then closes the activity.
            List<Conta> contaList = getDatabaseHelper().listarTodasContas();

            if (contaList == null || contaList.isEmpty()){
                return getString(R.string.sem_conta_cadastrada);
            }

            DriveFolder appFolder = Drive.DriveApi.getAppFolder(getGoogleApiClient());
            // The file is looked up first and created only when buscarArquivo returns null, so
            // later backups write into the same file.
            DriveFile fileBkpConta = buscarArquivo(appFolder, TABELA_CONTAS_FILE_BKP);

            // Each step sets the same value twice, once through publishProgress and once through
            // atualizarProgresso. Both end up on the UI thread.
            publishProgress(10);
            atualizarProgresso(String.valueOf(10));

            //if the file doesn't exist, we'll create it
            if (fileBkpConta == null) {
                fileBkpConta = criarArquivo(appFolder, TABELA_CONTAS_FILE_BKP);
            }

            publishProgress(30);
            atualizarProgresso(String.valueOf(30));

            try {

                publishProgress(50);
                atualizarProgresso(String.valueOf(50));

                // await blocks this worker thread until the open finishes. A failed status ends
                // the task with the connection error message.
                DriveApi.DriveContentsResult driveContentsResult = fileBkpConta.open(
                        getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).await();

                if (!driveContentsResult.getStatus().isSuccess()) {
                    return getString(R.string.erro_conectar_gdrive);
                }
                DriveContents driveContents = driveContentsResult.getDriveContents();

                OutputStream outputStream = driveContents.getOutputStream();

                String sJSON = ContaJsonSerializable.parseJSON(contaList);

                // getBytes uses the platform default charset. On Android this is UTF-8, the same
                // default the restore screen's InputStreamReader uses.
                outputStream.write(sJSON.getBytes());

                publishProgress(70);
                atualizarProgresso(String.valueOf(70));

                // The written bytes are kept only after commit succeeds. Only then is requestSync
                // called, which asks Drive to push the change to the server.
                com.google.android.gms.common.api.Status status = driveContents.commit(
                        getGoogleApiClient(), null).await();

                if (status.isSuccess()) {

                    publishProgress(80);
                    atualizarProgresso(String.valueOf(80));

                    Drive.DriveApi.requestSync(getGoogleApiClient()).await();
                } else {
                    return getString(R.string.erro_ler_bkp);
                }

            } catch (IOException e) {
                Log.e("BackupContasTask", "IOException while appending to the output stream", e);

                return getString(R.string.erro_ler_bkp);
            }

            publishProgress(100);
            atualizarProgresso(String.valueOf(100));

            // atualizarDataBackup touches views, so it is posted to the UI thread. It is reached
            // only when every step succeeded, since each failure has already returned.
            PreferenciasBackupGoogleDriveActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    atualizarDataBackup();
                }
            });

            return getString(R.string.bkp_realizado_sucesso);
        }

        @Override
        protected void onPostExecute(String mensagem) {
            // The activity closes after the message whether the backup succeeded or failed.
            progressDialogBackup.dismiss();
            showMessage(mensagem);
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialogBackup.setProgress(values[0]);
        }

        /**
         * The text is parsed back into an int and is only ever a String.valueOf of an int. The
         * Thread object is used only as a Runnable and is never started.
         */
        private void atualizarProgresso(final String texto) {
            PreferenciasBackupGoogleDriveActivity.this.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    progressDialogBackup.setProgress(Integer.valueOf(texto));
                }
            });
        }
    }

    private void atualizarDataBackup(){
        findViewById(R.id.layout_ultimo_bkp).setVisibility(View.VISIBLE);
        // Builds the date in the device locale, then the R.string.as word, then the time in the
        // Utils.HHMM format, all from the current moment.
        String dataBkp = Utils.dateToString(new Date(), getResources().getConfiguration().locale) + " " + getString(R.string.as) + " " + Utils.dateToString(new Date(), Utils.HHMM);
        textUltimoBkp.setText(dataBkp);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ULTIMO_BACKUP_PREFERENCE, dataBkp);
        // commit writes synchronously, so the value is already stored when the next onCreate reads
        // it.
        editor.commit();
    }
}
