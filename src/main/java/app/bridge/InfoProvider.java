/*
 * Info sources: call init with a Context, then getInfo returns colon-separated text.
 */
package app.bridge;

import android.content.Context;

public interface InfoProvider {
	public void init(Context context);
	public String getInfo();
}
