// Stand-in for Google Play services (not served by any registry): the token of an API
// (e.g. Drive.API) handed to GoogleApiClient.Builder.addApi. It carries only its name.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public interface ApiOptions {

        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
