/*
 * Computes distances between two longitude/latitude points and rounds them for display.
 * getDistance scales a spherical angle by radii built from its constants and truncates to an int,
 * while gps2m and getDistanceByLnglat apply the same haversine formula on a sphere of EARTH_RADIUS
 * and round to four decimals. distanceToJust1Point rounds any such distance to one decimal. In
 * every two-point method longitude comes before latitude.
 */
package com.evlafen.movie.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GPSUtil {
	private static final double EARTH_RADIUS = 6378137;
    private static final double D2R = 0.017453;
	private static final double A2 = 6378137.0;
	private static final double E2 = 0.006739496742337;
	public static int getDistance(double x1, double y1, double x2, double y2){
		
		// x values are used as longitudes and y values as latitudes; only the y values pass
		// through cos below.
		double dlambda = (x1 - x2) * D2R;
		double dphi = (y1 - y2) * D2R;
		double d = 0;
 
		// Identical points skip the formula and return 0, which also keeps sin(h) in the divisor
		// below away from zero.
		if (x1 != x2 || y1 != y2) {
			double dphimean = (y1 + y2) / 2.0 * D2R;
			double dtemp = 1.0 - E2 * Math.pow(Math.sin(dphimean), 2);
			double drho = 6335151.566466321 / Math.pow(dtemp, 1.5);
			double dnu = A2 / Math.sqrt(dtemp);
 
			double h = 2.0 * Math.asin(Math.sqrt(Math.pow(Math
					.sin(dphi / 2.0), 2)
					+ Math.cos(D2R * y1) * Math.cos(D2R * y2)
					* Math.pow(Math.sin(dlambda / 2.0), 2)));
			double dalfa =  Math.cos(D2R * y2) * Math.sin(dlambda) * 1 / Math.sin(h);
			dalfa = Math.asin(dalfa);
			double dm = dnu * drho / (Math.pow(Math.sin(dalfa), 2) * drho + Math
			.pow(Math.cos(dalfa), 2) * dnu);
			d = h * dm;
		}
		return (int)d;
	}
public static void main(String[] args) {
		
    }
/**
 * 获取距离，单位是米
 * @param lng_a
 * @param lat_a
 * @param lng_b
 * @param lat_b
 * @return
 */
	public static double gps2m(double lng_a, double lat_a, double lng_b,
			double lat_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals: 1234.567891 becomes 12345678.91, rounds to 12345679 and returns
		// as 1234.5679.
		s = (double) Math.round(s * 10000) / 10000;
		return s;
	}
	
	public static double getDistanceByLnglat(double longitude1,double latidute1,double longitude2,double latidute2){
		
	        double radLat1 = (latidute1 * Math.PI / 180.0);
	        double radLat2 = (latidute2 * Math.PI / 180.0);
	        double a = radLat1 - radLat2;
	        double b = (longitude1 * Math.PI / 180.0) - (longitude2 * Math.PI / 180.0);
	        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	        s = s * EARTH_RADIUS;
	        s = (double) Math.round(s * 10000) / 10000;
	        return s;
	}
	
	
	public static double distanceToJust1Point(double distance){
		// Locale.ROOT fixes '.' as the separator so parseDouble can read the text back; values
		// below 1 format without a leading zero, as 0.34 to ".3", which still parses to 0.3.
		DecimalFormat decimalFormat=new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.ROOT));//保留一位小数
		double c = Double.parseDouble(decimalFormat.format(distance));
		return c;
	}
}
