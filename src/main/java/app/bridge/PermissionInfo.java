/*
 * Lists each permission the app's manifest requests as its last dotted segment with =1 if granted
 * or =0 if not, comma-separated. init stores the Context that getInfo needs.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PermissionInfo implements InfoProvider {
	public Context context;
	@Override
	public String getInfo() {
		final StringBuffer s = new StringBuffer();

		try {			
			PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = pack.requestedPermissions;
			
			if (permissions != null) {
				for (String permission : permissions) {
					if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
						// Example: "android.permission.CAMERA" granted appends "CAMERA=1,".
						s.append(permission.substring(permission.lastIndexOf(".") + 1) + "=1,");
					} else {
						s.append(permission.substring(permission.lastIndexOf(".") + 1) + "=0,");
					}				
				}
			}
		} catch (Exception ex) {
        }
		
		// Drops the trailing comma. The result is empty when nothing is requested or the lookup
		// throws.
		if(s.length() > 3)
			s.deleteCharAt(s.length() - 1);
		
		return s.toString();
	}
	@Override
	public void init(Context context) {
		this.context = context;
	}
}
