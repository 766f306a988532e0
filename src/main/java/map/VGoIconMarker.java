package map;

/**
 * A map icon at a longitude and latitude, with the drawable that VGoIcon shows for it. getX and
 * getY give the point in Mercator pixels at zoom 0, the scheme the locator in OpenGLRenderer
 * uses, so multiplying them by 2^zoom gives the pixel at that zoom level.
 */
public class VGoIconMarker {

	private double lon;
	private double lat;
	private int iconID;
	private int index;
	private double x;
	private double y;

	public VGoIconMarker(double lon, double lat, int drawableId) {
		this.lon = lon;
		this.lat = lat;
		this.iconID = drawableId;

		// x = (lon+180)/360 · size and y = (0.5 − ln((1+sinφ)/(1−sinφ))/4π) · size, y growing
		// southwards. For example, longitude 0 and latitude 0 give (128, 128).
		x = (lon + 180) / 360 * V3GoConstants.MAPTILE_SIZE;
		double sinLat = Math.sin(lat * Math.PI / 180);
		y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * V3GoConstants.MAPTILE_SIZE;
	}

	public int getIconID() {
		return iconID;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
