// Stand-in for Google Play services (not served by any registry): the Drive API, as the
// real interface has it (only the members the project calls). Implemented by DriveLocal.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DriveApi {

    DriveFolder getAppFolder(GoogleApiClient apiClient);

    PendingResult<Status> requestSync(GoogleApiClient apiClient);

    interface DriveContentsResult extends Result {

        DriveContents getDriveContents();
    }

    interface MetadataBufferResult extends Result {

        MetadataBuffer getMetadataBuffer();
    }
}
