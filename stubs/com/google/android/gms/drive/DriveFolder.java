// Stand-in for Google Play services (not served by any registry): a Drive folder, as the
// real interface has it (only the members the project calls). Implemented by DriveLocal.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveFolder {

    PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient apiClient);

    PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
                                              DriveContents driveContents);

    interface DriveFileResult extends Result {

        DriveFile getDriveFile();
    }
}
