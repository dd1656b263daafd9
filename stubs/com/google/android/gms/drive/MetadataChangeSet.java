// Stand-in for Google Play services (not served by any registry): the metadata of a file
// to create; only its title, which DriveLocal uses as the file's name.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    public static final class Builder {

        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
