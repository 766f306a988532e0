/*
 * Computes the direction from a first point to a second one, in degrees: as a great-circle initial
 * bearing from longitude and latitude, or as a flat angle from planar coordinates.
 */
package map;

public class CalculateBearing {
	
	public static double getBearing(double longitude1,double latitude1,double longitude2, double latitude2){
		
		return calculateBearing(longitude1, latitude1, longitude2, latitude2);
	}
	
	/**
	 * Float arguments widen to double, so both overloads share one formula.
	 */
	public static double getBearing(float longitude1,float latitude1,float longitude2, float latitude2){
		
		return calculateBearing(longitude1, latitude1, longitude2, latitude2);
	}
	
	private static double calculateBearing(double longitude1,double latitude1,double longitude2, double latitude2){
		double dLon = Math.toRadians(longitude2 - longitude1);

	    // convert to radians
	    latitude1 = Math.toRadians(latitude1);
	    latitude2 = Math.toRadians(latitude2);

	    double degree = Math.toDegrees(
	            Math.atan2(Math.sin(dLon) * Math.cos(latitude2), Math.cos(latitude1)
	                    * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2)
	                    * Math.cos(dLon)));

	    // atan2 gives -180..180 with 0 meaning north, so a target due north returns 0 and one due
	    // east 90.
	    return degree;
	}
	 
	public static double getBearingMercator(double minX, double minY, double centerX, double centerY) {
		// The x difference goes first to atan2, so the angle is measured from the +y axis toward
		// +x. For example, dx 1 and dy 0 give 90, and dx 0 and dy -1 give 180.
		return Math.atan2((centerX - minX),(centerY - minY)) * 180 / Math.PI;	
	}
	
}
