// Stand-in for Google Play services (not served by any registry): the entry point of
// Google Drive. Drive's server can't be had here, so DriveApi is a small working
// replacement (DriveLocal) whose app folder is a folder in the app's own files.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Drive.API");

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    public static final DriveApi DriveApi = new DriveLocal();

    private Drive() {
    }
}
