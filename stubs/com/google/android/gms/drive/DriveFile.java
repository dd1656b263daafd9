// Stand-in for Google Play services (not served by any registry): a Drive file, as the
// real interface has it (only the members the project calls). Implemented by DriveLocal.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveFile {

    int MODE_READ_ONLY = 0x10000000;
    int MODE_WRITE_ONLY = 0x20000000;

    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                                                      DownloadProgressListener listener);

    interface DownloadProgressListener {

        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
