/*
 * Holds one transport point's Type, Name, Code, Services, latitude and longitude as strings. Each
 * field has a setter that stores the value unchecked and a getter that returns it. The fields are
 * package-private, so code in v3.h2g can also reach them directly.
 */
package v3.h2g;

public class transportFinder{
	
	String Type;
	String Name;
	String Code;
	String Services;
	String latitude;
	String longitude;
	
    public void setType(String Type) {
        this.Type = Type;
    }

    public String getType() {
        return Type;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getCode() {
        return Code;
    }

    public void setServices(String Services) {
        this.Services = Services;
    }
    
    public String getServices() {
        return Services;
    }

	public void setlatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getlatitude() {
		return latitude;
	}
	
	public void setlongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getlongitude() {
		return longitude;
	}
}
