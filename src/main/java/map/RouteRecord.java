package map;

/**
 * One point of the route line, in the order of Global.routing. Coordinates are kept as text,
 * exactly as they were set.
 */
public class RouteRecord {

	int index;
	int number;
	String longitude = "";
	String latitude = "";

	public void setIndex(int index) {
		this.index = index;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}

}
