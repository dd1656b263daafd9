// Stand-in for Google Play services (not served by any registry): the list of the files
// of a folder returned by DriveFolder.listChildren.
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {

    private final List<Metadata> itens;

    MetadataBuffer(List<Metadata> itens) {
        this.itens = itens;
    }

    public int getCount() {
        return itens.size();
    }

    public Metadata get(int row) {
        return itens.get(row);
    }

    public void release() {
    }
}
