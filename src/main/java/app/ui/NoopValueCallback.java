/*
 * Value callback that ignores whatever it receives; one shared instance serves every type
 * argument.
 */
package app.ui;

import android.webkit.ValueCallback;

public final class NoopValueCallback<T> implements ValueCallback<T> {
	public static final NoopValueCallback INSTANCE = new NoopValueCallback<>();

	@Override public void onReceiveValue(T value) { /* no-op */ }
}
