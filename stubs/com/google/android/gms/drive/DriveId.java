// Stand-in for Google Play services (not served by any registry): the id of a file of
// DriveLocal's app folder.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {

    private final File arquivo;

    DriveId(File arquivo) {
        this.arquivo = arquivo;
    }

    public DriveFile asDriveFile() {
        return new DriveLocal.Arquivo(arquivo);
    }
}
