/*
 * Holds the details of one location result as strings: a search ID, block, road, building, postal
 * code, longitude and latitude. Each value is stored by its setter and returned unchanged by its
 * getter.
 */
package v3.h2g;

public class LocationFinder {

	/**
	 * Every field starts as an empty string, so any getter called before its setter returns ""
	 * rather than null.
	 */
	String searchid = "";
	String blkid = "";
	String roadname = "";
	String buildingname = "";
	String postalcode = "";
	String longitude = "";
	String latitude = "";

	public void setSearchID(String id) {
		this.searchid = id;
	}
	public void setBlkid(String blkid) {
		this.blkid = blkid;
	}
	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}
	public void setBuildingname(String buildingname) {
		this.buildingname = buildingname;
	}
	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getSearchID() {
		return searchid;
	}
	public String getBlkID() {
		return blkid;
	}
	public String getRoadname() {
		return roadname;
	}
	public String getBuildingname() {
		return buildingname;
	}
	public String getPostalcode() {
		return postalcode;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}

}
