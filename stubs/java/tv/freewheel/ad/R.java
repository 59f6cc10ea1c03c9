/*
 * Stand-in for the R class an Android build generates for the FreeWheel ad SDK's package. Such a class
 * holds the app's merged resource ids; the app reads one of them (string app_name). Here the id is read,
 * when the class loads, from the app's R (se.quanero.android.R), so it names the app's own resource.
 */
package tv.freewheel.ad;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int app_name = appResourceId("string", "app_name");

        private string() {
        }
    }

    private static int appResourceId(String type, String name) {
        try {
            return Class.forName("se.quanero.android.R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app has no " + type + " resource " + name, e);
        }
    }
}
