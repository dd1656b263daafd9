/*
 * Replaces the local accounts with those saved in the Drive app folder backup. When the base class
 * connects the client, onConnected asks the user to confirm. Yes starts RestoreBackupTask and no
 * closes the screen. The task syncs, finds the accounts file, makes sure the categories file
 * exists, then reads and parses the accounts JSON. It then clears the database and saves each
 * account, posting status text and bar progress through runOnUiThread. onPostExecute shows the
 * returned message and relaunches the app's launcher activity.
 */
package br.com.quataro.quataro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quataro.quataro.R;
import br.com.quataro.quataro.models.Conta;
import br.com.quataro.quataro.tasks.GoogleDriveTask;
import br.com.quataro.quataro.utils.ContaJsonSerializable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Activity: Realizar a restauração do backup salvo no Google Drive
 */
public class PreferenciasRestauracaoGoogleDriveActivity extends GoogleDriveBackupBaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private String TAG = "RestauracaoBackup";

    private ProgressBar progressBar;
    private TextView textMensagem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_restaurar_gdrive);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_restauracao);
        textMensagem = (TextView) findViewById(R.id.text_mensagem);

    }

    /**
     * Alerta o usuario informando do risco da restauração do backup.
     */
    private void alertarUsuario(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.sim),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // The restore starts only after the user agrees to the warning about losing
                // current data.
                iniciarRestauracao();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.nao),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Declining closes the activity without touching the database.
                finish();
            }
        });

        builder.setMessage(R.string.alerta_antes_backup).setTitle(R.string.atencao);

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Iniciar restauração do backup em background.
     */
    private void iniciarRestauracao() {
        RestoreBackupTask restoreBackupTask = new RestoreBackupTask(this);
        restoreBackupTask.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        // The confirmation appears each time onConnected runs, so the restore cannot begin before
        // the client is connected.
        alertarUsuario();
    }

    /**
     * Task para restauração do backup
     */
    private final class RestoreBackupTask extends GoogleDriveTask<Void, Integer, String> {

        public RestoreBackupTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackgroundConnected(Void... args) {

            PreferenciasRestauracaoGoogleDriveActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Switches the bar to determinate mode so that the 10 to 100 values from
                        // publishProgress are shown.
                        progressBar.setIndeterminate(false);
                    }
                });

            atualizarProgresso(getString(R.string.sincronizando_dados));
            // The sync runs first so that the app folder lookup below sees the latest state from
            // the server. await blocks this worker thread.
            Drive.DriveApi.requestSync(getGoogleApiClient()).await();

            atualizarProgresso(getString(R.string.buscando_bkp));

            DriveFolder appFolder = Drive.DriveApi.getAppFolder(getGoogleApiClient());
            DriveFile tbContasfile = buscarArquivo(appFolder, TABELA_CONTAS_FILE_BKP);

            // If there is no accounts backup, the task returns before anything in the database is
            // changed.
            if (tbContasfile == null){
                return getString(R.string.nao_foi_encontrado_bkp);
            }

            publishProgress(10);

            // The categories file is created when absent and opened read-only, but its contents
            // are only discarded. Only the accounts file feeds the restore.
            DriveFile tbCategorias = buscarArquivo(appFolder, TABELA_CATEGORIA_FILE_BKP);

            //if the file doesn't exist, we'll create it
            if (tbCategorias == null) {
                tbCategorias = criarArquivo(appFolder, TABELA_CATEGORIA_FILE_BKP);
            }

            publishProgress(20);

            DriveApi.DriveContentsResult contasDriveContentsResult = tbContasfile.open(
                    getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();

            if (!contasDriveContentsResult.getStatus().isSuccess()) {
                return getString(R.string.erro_conectar_gdrive);
            }

            publishProgress(40);

            DriveApi.DriveContentsResult categoriaDriveContentsResult = tbCategorias.open(
                    getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();

            if (!categoriaDriveContentsResult.getStatus().isSuccess()) {
                return getString(R.string.erro_conectar_gdrive);
            }
            // discard releases the opened categories contents without reading them.
            categoriaDriveContentsResult.getDriveContents().discard(getGoogleApiClient());

            publishProgress(60);

            DriveContents driveContents = contasDriveContentsResult.getDriveContents();
            BufferedReader reader = new BufferedReader(new InputStreamReader(driveContents.getInputStream()));
            StringBuilder sbContasJSON = new StringBuilder();

            try {
                String line;

                // readLine strips line breaks, so the lines are joined with no separator. This
                // does not break valid JSON, whose strings cannot hold raw newlines.
                while ((line = reader.readLine()) != null) {
                    sbContasJSON.append(line);
                }

                List<Conta> contas = ContaJsonSerializable.toListOject(sbContasJSON.toString());

                // An empty or null parse result returns here, before limparBanco, so the existing
                // data is kept.
                if (contas == null || contas.isEmpty()){
                    return getString(R.string.nao_foi_encontrado_bkp);
                }

                atualizarProgresso(getString(R.string.lendo_dados_bkp));

                // The database is cleared first and each backed-up account is then saved, so the
                // restored data replaces the old data instead of merging with it.
                getDatabaseHelper().limparBanco();

                for (Conta conta : contas) {
                    getDatabaseHelper().salvarConta(conta);
                }

            } catch (IOException e) {
                Log.e("", "IOException while reading from the stream", e);

                return getString(R.string.erro) + e.toString();
            } finally {
                // The accounts contents are discarded on every exit, including the early return
                // for an empty backup.
                driveContents.discard(getGoogleApiClient());
            }

            atualizarProgresso(getString(R.string.bkp_realizado_sucesso));
            publishProgress(100);

            return getString(R.string.bkp_restaurado_sucesso);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final String mensagem) {

            // Any non-null message, whether success or error, shows a toast and relaunches the
            // app. A null message skips both.
            if (mensagem != null){
                Toast.makeText(PreferenciasRestauracaoGoogleDriveActivity.this, mensagem, Toast.LENGTH_SHORT).show();

                // getLaunchIntentForPackage gives the app's launcher activity.
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of it.
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

        /**
         * Updates only the status text, not the bar. The Thread object is used only as a Runnable
         * passed to runOnUiThread and is never started.
         */
        private void atualizarProgresso(final String texto){
            PreferenciasRestauracaoGoogleDriveActivity.this.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    textMensagem.setText(texto);
                }
            });
        }
    }
}
