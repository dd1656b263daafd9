// Stand-in for Google Play services (not served by any registry): the contents of an
// opened Drive file, as the real interface has it (only the members the project calls).
// Implemented by DriveLocal: what is written reaches the file on commit; discard closes
// what was opened for reading.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {

    InputStream getInputStream();

    OutputStream getOutputStream();

    PendingResult<Status> commit(GoogleApiClient apiClient, MetadataChangeSet changeSet);

    void discard(GoogleApiClient apiClient);
}
