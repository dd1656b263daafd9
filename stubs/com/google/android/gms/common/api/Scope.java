// Stand-in for Google Play services (not served by any registry): an OAuth scope
// (e.g. Drive.SCOPE_APPFOLDER) handed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
