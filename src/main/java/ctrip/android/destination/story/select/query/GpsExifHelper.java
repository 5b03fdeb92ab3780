package ctrip.android.destination.story.select.query;

import android.location.Location;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads a photo's GPS tags and writes decimal coordinates back as EXIF degree/minute/second
 * rationals.
 */
public class GpsExifHelper {

	private ExifInterface exifInterface = null;

	public String latitude = null;
	/**
	 * N
	 * S
     */
	public String latitudeRef = null;
	public String longitude = null;
	/**
	 * E
	 * W
     */
	public String longitudeRef = null;

	public void initExif(String photoRealPath) throws IOException {
		exifInterface = new ExifInterface(photoRealPath);
	}

	/**
	 * Failures are printed and swallowed. The file only changes if saveAttributes is reached.
	 */
	public void writeGpsLocation(String photoRealPath, double latitude, double longitude) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(photoRealPath);
			// Example: 31.2304 becomes "31:13:49.44" and is written as "31/1,13/1,49/1".
			// Fractional seconds are dropped (after a point or, in some locales, a comma), the sign
			// moves into the ref tag, and exactly 0 is written as S or W.
			String latDMS = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
			String[] dmsStrs = latDMS.split(":");

			String[] secondStrs = dmsStrs[2].split("[.,]");
			String latSecondStr = secondStrs.length == 0 ? dmsStrs[2] : secondStrs[0];
			String latGpsStr = dmsStrs[0] + "/1," + dmsStrs[1] + "/1," + latSecondStr + "/1";
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latGpsStr);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude>0?"N":"S");

			String lonDMS = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
			String[] lonDmsStrs = lonDMS.split(":");

			String[] longSecondStrs = lonDmsStrs[2].split("[.,]");
			String longSecondStr = longSecondStrs.length == 0 ? lonDmsStrs[2] : longSecondStrs[0];
			String lonGpsStr = lonDmsStrs[0] + "/1," + lonDmsStrs[1] + "/1," + longSecondStr + "/1";
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lonGpsStr);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude>0?"E":"W");
			exif.saveAttributes();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 经纬度以分和秒的形式保存为string
	public void readGpsAttributes() {
		// Must follow initExif. Each field is null when the photo lacks that tag, or stays null
		// when initExif failed.
		if (exifInterface == null) {
			return;
		}
		latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
		longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

	}

	/**
	 * The time the photo was taken, as EXIF writes it ("yyyy:MM:dd HH:mm:ss"). Null when the photo
	 * has no such tag or initExif failed.
	 */
	public String getDateTime() {
		if (exifInterface == null) {
			return null;
		}
		return exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
	}

	/**
	 * Expects three rationals. For example, "31/1,13/1,4944/100" gives 31 + 13/60 + 49.44/3600 =
	 * 31.2304. S or W makes the result negative, and ref must be non-null. Malformed parts throw
	 * IllegalArgumentException, while a zero denominator yields infinity or NaN instead.
	 */
	public double parseCoordinate(String coordinate, String ref) {
		try {
			String[] parts = coordinate.split(",");

			String[] pair;
			pair = parts[0].split("/");
			double deg = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
			pair = parts[1].split("/");
			double min = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
			pair = parts[2].split("/");
			double sec = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

			deg = deg + min/60 + sec/3600;
			if (ref.equals("S") || ref.equals("W")) {
				deg = -deg;
			}

			return deg;

		} catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException();
		}
	}
}
