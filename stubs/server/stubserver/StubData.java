/*
 * Stand-in for the app's web services, used by the tests and the start command.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data that StubServer answers from, read once from the plain files in stubs/data/ (see
 * StubServer's top comment for the files and their columns).
 */
final class StubData {

	/** An address: block ("0" for none), road, building ("" for none), postal code, place. */
	static final class Address {
		String block, road, building, postal;
		double lon, lat;

		/** The name a route gives the place: the building, else block and road. */
		String name() {
			if (building.length() > 0)
				return building;
			return block.equals("0") ? road : block + " " + road;
		}
	}

	/** A place where a ride starts or ends: a bus stop or an MRT/LRT station. */
	static final class Node {
		String code, name, road, type;
		double lon, lat;
		/** Bus services or train lines calling here, in data order. */
		List<Line> lines = new ArrayList<Line>();

		/** The name a route leg gives it: "Name (12345)" for a bus stop, the station's name. */
		String legName() {
			return type.equals("BUS") ? name + " (" + code + ")" : name;
		}
	}

	/** A bus service or a train line, running both ways along its nodes. */
	static final class Line {
		String id, name, agency, colour, svcClass, mode;
		int headway;
		boolean special;
		List<Node> nodes = new ArrayList<Node>();
	}

	/** A place of interest. */
	static final class Poi {
		String block, road, building;
		double lon, lat;
	}

	final List<Address> addresses = new ArrayList<Address>();
	final Map<String, Node> stops = new LinkedHashMap<String, Node>();
	final Map<String, Node> stations = new LinkedHashMap<String, Node>();
	final List<Line> lines = new ArrayList<Line>();
	final List<Poi> pois = new ArrayList<Poi>();
	final Map<String, String> announcement = new LinkedHashMap<String, String>();

	StubData(Path dir) throws IOException {
		for (String[] f : rows(dir.resolve("addresses.csv"), 6)) {
			Address a = new Address();
			a.block = f[0];
			a.road = f[1];
			a.building = f[2];
			a.postal = f[3];
			a.lon = Double.parseDouble(f[4]);
			a.lat = Double.parseDouble(f[5]);
			addresses.add(a);
		}
		for (String[] f : rows(dir.resolve("stops.csv"), 5)) {
			Node n = node(f, "BUS");
			stops.put(n.code, n);
		}
		for (String[] f : rows(dir.resolve("stations.csv"), 5)) {
			Node n = node(f, "MRT");
			stations.put(n.code, n);
		}
		for (String[] f : rows(dir.resolve("services.csv"), 5)) {
			Line l = new Line();
			l.id = f[0];
			l.name = f[0];
			l.agency = f[1];
			l.headway = Integer.parseInt(f[2]);
			l.special = f[3].equalsIgnoreCase("Y");
			l.colour = "#1B2978";
			l.svcClass = "TRUNK";
			l.mode = "bus";
			addNodes(l, f[4], stops);
			lines.add(l);
		}
		for (String[] f : rows(dir.resolve("lines.csv"), 6)) {
			Line l = new Line();
			l.id = f[0];
			l.name = f[1];
			l.agency = f[2];
			l.colour = f[3];
			l.svcClass = f[4];
			l.mode = "train";
			addNodes(l, f[5], stations);
			for (Node n : l.nodes)
				n.type = f[4];
			lines.add(l);
		}
		for (String[] f : rows(dir.resolve("pois.csv"), 5)) {
			Poi p = new Poi();
			p.block = f[0];
			p.road = f[1];
			p.building = f[2];
			p.lon = Double.parseDouble(f[3]);
			p.lat = Double.parseDouble(f[4]);
			pois.add(p);
		}
		for (String line : Files.readAllLines(dir.resolve("announcement.txt"), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0)
				continue;
			announcement.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	/** All stops, then all stations. */
	List<Node> nodes() {
		List<Node> all = new ArrayList<Node>(stops.values());
		all.addAll(stations.values());
		return all;
	}

	private static Node node(String[] f, String type) {
		Node n = new Node();
		n.code = f[0];
		n.name = f[1];
		n.road = f[2];
		n.lon = Double.parseDouble(f[3]);
		n.lat = Double.parseDouble(f[4]);
		n.type = type;
		return n;
	}

	private static void addNodes(Line l, String codes, Map<String, Node> from) {
		for (String code : codes.trim().split("\\s+")) {
			Node n = from.get(code);
			if (n == null)
				throw new IllegalArgumentException("line " + l.id + ": unknown code " + code);
			l.nodes.add(n);
			n.lines.add(l);
		}
	}

	/**
	 * The data rows of a comma-separated file: lines starting with "#" are comments and the first
	 * other line is the header. Empty trailing fields are kept.
	 */
	private static List<String[]> rows(Path file, int columns) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		boolean header = true;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().length() == 0)
				continue;
			if (header) {
				header = false;
				continue;
			}
			String[] f = line.split(",", -1);
			if (f.length != columns)
				throw new IllegalArgumentException(file + ": expected " + columns + " fields: " + line);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			rows.add(f);
		}
		return rows;
	}
}
