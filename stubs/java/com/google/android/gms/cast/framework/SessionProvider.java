// Stand-in for the Cast framework's SessionProvider (play-services-cast-framework): a maker of sessions of another
// kind than Cast sessions. The app adds none.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
