package ctrip.android.destination.view.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Facts about this device: screen size, density, its own IP address, and file addresses that
 * other apps may open.
 */
public class GSDeviceHelper {

    /** Authority of the module's FileProvider: the package name plus this suffix. */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * The device's own IPv4 address, read from its network interfaces (nothing is sent); "" when
     * it has none besides the loopback one.
     */
    public static String getNetworkIP(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces to read: no address
        }
        return "";
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getPixelFromDip(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * An address of the file that another app (the camera, the media scanner) may open: from
     * Android N on a content:// address of the module's FileProvider, before it a file:// one.
     */
    public static Uri fixAndroidN(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        }
        return Uri.fromFile(file);
    }
}
