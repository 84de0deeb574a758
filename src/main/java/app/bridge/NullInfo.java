/*
 * Placeholder provider: init does nothing and getInfo always returns "::".
 */
package app.bridge;

import android.content.Context;

public final class NullInfo implements InfoProvider {
	@Override
	public String getInfo() {
		return "::";
	}
	@Override
	public void init(Context context) { }
}
