/*
 * Builds one GoogleApiClient per activity for the Drive API, limited to the app-folder scope. It
 * uses the account saved under the Google-account preference when one is set. The client's
 * connection follows the activity's visible lifetime: it connects in onStart and disconnects in
 * onStop. Subclasses and background tasks reach it through getGoogleApiClient and then call
 * buscarArquivo and criarArquivo. Both block on await, so they must run off the main thread once
 * the client is connected. A failed connection shows an error toast and closes the activity.
 */
package br.com.quataro.quataro.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import br.com.quataro.quataro.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * Base das telas de backup e restauração: conecta ao Google Drive (pasta do app) com a
 * conta escolhida nas preferências e oferece a busca e a criação dos arquivos de backup.
 */
public abstract class GoogleDriveBackupBaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GoogleDriveBackup";

    /**
     * The account picked in the preferences is stored under this key; when it is absent the read
     * yields null and the builder gets no account name.
     */
    private static final String PREF_CONTA_GOOGLE = "pref_conta_google";

    /**
     * Title under which the bills backup is searched for and created in the Drive folder; the
     * tests locate the backup file by this same name.
     */
    public static final String TABELA_CONTAS_FILE_BKP = "tabela_contas_bkp.json";
    public static final String TABELA_CATEGORIA_FILE_BKP = "tabela_categoria_bkp.json";

    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when no account has ever been chosen, which skips setAccountName below.
        String contaGoogle = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_CONTA_GOOGLE, null);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);

        if (contaGoogle != null) {
            builder.setAccountName(contaGoogle);
        }

        // Built once here; onStart and onStop depend on this field being set before they run.
        googleApiClient = builder.build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect returns at once; the outcome arrives later in onConnected or onConnectionFailed.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnecting before super.onStop keeps the client from staying connected while the
        // activity is hidden; the next onStart connects it again.
        googleApiClient.disconnect();
        super.onStop();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Conectado ao Google Drive");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Conexão com o Google Drive suspensa: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the numeric error code is logged; the user sees a generic message and the activity
        // closes, so no backup or restore can start without a connection.
        Log.e(TAG, "Falha ao conectar ao Google Drive: " + result.getErrorCode());
        showMessage(getString(R.string.erro_conectar_gdrive));
        finish();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that case into "offline".
        return netInfo != null && netInfo.isConnected();
    }

    public void showMessage(String mensagem) {
        Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
    }

    /**
     * Busca um arquivo pelo nome na pasta; null quando não existe.
     * Roda em background (await).
     */
    public DriveFile buscarArquivo(DriveFolder pasta, String nome) {
        // await blocks the calling thread until the listing ends. A failed listing returns null,
        // the same result as a missing file.
        DriveApi.MetadataBufferResult result = pasta.listChildren(getGoogleApiClient()).await();
        if (!result.getStatus().isSuccess()) {
            return null;
        }

        MetadataBuffer buffer = result.getMetadataBuffer();
        try {
            // Linear scan comparing exact titles; when several children share a title, the first
            // one in buffer order is returned.
            for (int i = 0; i < buffer.getCount(); i++) {
                if (nome.equals(buffer.get(i).getTitle())) {
                    return buffer.get(i).getDriveId().asDriveFile();
                }
            }
            return null;
        } finally {
            // Runs on both exits, the match found inside the loop and the not-found return, so the
            // buffer is always released.
            buffer.release();
        }
    }

    /**
     * Cria um arquivo vazio na pasta. Roda em background (await).
     */
    public DriveFile criarArquivo(DriveFolder pasta, String nome) {
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(nome)
                .build();

        // Null contents create a file that has only the title; await holds the calling thread
        // until Drive answers.
        return pasta.createFile(getGoogleApiClient(), changeSet, null).await().getDriveFile();
    }
}
