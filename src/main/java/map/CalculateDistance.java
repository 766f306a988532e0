/*
 * Returns the great-circle distance in kilometres between two longitude/latitude points given in
 * degrees, using the haversine formula on a spherical earth.
 */
package map;

public class CalculateDistance {
	
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2){
		
		return calculateDistance(longitude1, latitude1, longitude2, latitude2);
	}
	
	public static double getDistance(float longitude1, float latitude1, float longitude2, float latitude2){
		
		return calculateDistance(longitude1, latitude1, longitude2, latitude2);
	}
	
	private static double calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2){
		
		final int R = 6371; // Radius of the earth in kilometres
		
		double latDistance = Math.toRadians(latitude2-latitude1);
	    double lonDistance = Math.toRadians(longitude2 - longitude1);
	    // a is the haversine of the central angle, in the range 0..1, and c turns it into radians.
	    // For example, two points one degree of latitude apart give c of about 0.01745, which is
	    // about 111.2 km.
	    double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    double distance = R * c; // in kilometres
	    
	    return distance;
	}
	
}
