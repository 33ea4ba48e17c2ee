package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base class of the original build (shrunk names).
 * It is a plain framework Activity; d() gives the delegate whose a() wraps the framework action bar.
 */
public class f extends Activity {
    private final Delegate delegate = new Delegate();

    public final Delegate d() {
        return delegate;
    }

    public final class Delegate {
        public a a() {
            return new a(getActionBar());
        }
    }
}
