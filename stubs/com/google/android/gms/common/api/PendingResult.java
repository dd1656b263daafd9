// Stand-in for Google Play services (not served by any registry): the pending result of
// a call. The stand-ins do their work when called, so await() returns it at once.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract R await();
}
