package br.com.quataro.quataro.tasks;

import android.content.Context;
import android.os.AsyncTask;

import br.com.quataro.quataro.activities.GoogleDriveBackupBaseActivity;
import br.com.quataro.quataro.database.DatabaseHelper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Task em background com o Google Drive: usa o cliente da activity de backup que a criou,
 * garante a conexão e então executa doInBackgroundConnected.
 */
public abstract class GoogleDriveTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context context;

    public GoogleDriveTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Result doInBackground(Params... params) {
        getGoogleApiClient().blockingConnect();

        return doInBackgroundConnected(params);
    }

    protected abstract Result doInBackgroundConnected(Params... params);

    protected GoogleApiClient getGoogleApiClient() {
        return ((GoogleDriveBackupBaseActivity) context).getGoogleApiClient();
    }

    protected DatabaseHelper getDatabaseHelper() {
        return DatabaseHelper.getInstance(context);
    }
}
