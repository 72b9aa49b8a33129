/*
 * Tells whether any of the given Android runtime permissions is denied for the held context,
 * checking each one through ContextCompat.
 */
package kr.co.pelriza.pelriza.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    private final Context context;
    public PermissionChecker(final Context context){
        this.context = context;
    }
    /**
     * Stops at the first denied permission and returns true. Called with no arguments, the loop is
     * skipped and false is returned.
     */
    public boolean lacksPermissions(final String... permissions){
        for (final String permission : permissions){
            if(lacksPermission(permission)){
                return true;
            }
        }
        return false;
    }
    private boolean lacksPermission(final  String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
