// Stand-in for Google Play services (not served by any registry): the metadata of a file
// of DriveLocal's app folder (its title is the file's name).
package com.google.android.gms.drive;

import java.io.File;

public final class Metadata {

    private final File arquivo;

    Metadata(File arquivo) {
        this.arquivo = arquivo;
    }

    public String getTitle() {
        return arquivo.getName();
    }

    public DriveId getDriveId() {
        return new DriveId(arquivo);
    }
}
