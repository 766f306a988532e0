package v3.h2g;

/**
 * Holds one bus stop from the bus stop search. Start_Destination and End_Destination read and
 * rewrite busstopname, roadname and busstopcode directly.
 */
public class BusStopFinder {
	String busstopname;
	String roadname;
	String busstopcode;
	String longitude;
	String latitude;

	public void setbusstopname(String busstopname) {
		this.busstopname = busstopname;
	}
	public String getbusstopname() {
		return busstopname;
	}

	public void setroadname(String roadname) {
		this.roadname = roadname;
	}
	public String getroadname() {
		return roadname;
	}

	public void setbusstopcode(String busstopcode) {
		this.busstopcode = busstopcode;
	}
	public String getbusstopcode() {
		return busstopcode;
	}

	public void setlongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getlongitude() {
		return longitude;
	}

	public void setlatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getlatitude() {
		return latitude;
	}
}
