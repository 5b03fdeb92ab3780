// Stands in for the host's runtime-permission listener: told what was granted, denied, or must be asked again.
package ctrip.android.basebusiness.permission;

public interface PermissionListener {
    void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions);

    void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions);

    /** the permissions are not yet granted; canAsk is false once the user refused them for good */
    void onShowRequestPermissionRationale(int requestCode, boolean canAsk, String... permissions);

    void onPermissionsError(int requestCode, int[] grantResults, String message, String... permissions);
}
