/*
 * Stand-in for the app's web services, used by the tests and the start command.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.StubData.Address;
import stubserver.StubData.Line;
import stubserver.StubData.Node;

/**
 * The journey planner behind get_otp_route. It walks from the origin to a bus stop or station
 * within walking_dist, rides one bus service or train line (or two, changing once, with a walk
 * between them where the change is not at the same place), and walks on to the destination. Lengths
 * are great-circle distances; times come from fixed speeds (walk 5 km/h, bus 20 km/h, train 40
 * km/h); fares from the distance ridden (bus 80 cents + 10 a km, train 90 cents + 8 a km).
 */
final class StubRouter {

	static final double WALK_KMH = 5, BUS_KMH = 20, TRAIN_KMH = 40;
	/** Itineraries returned at most, and how many of them may count as fastest. */
	static final int MAX_ITINERARIES = 4, MAX_FASTEST = 2;

	/** One ride on a line from node index from to node index to (either direction). */
	static final class Ride {
		Line line;
		int from, to;
		/** The bus services that join the same two stops, this ride's line first. */
		List<Line> services = new ArrayList<Line>();

		Node fromNode() {
			return line.nodes.get(from);
		}

		Node toNode() {
			return line.nodes.get(to);
		}

		List<Node> path() {
			List<Node> p = new ArrayList<Node>();
			int step = to > from ? 1 : -1;
			for (int k = from; k != to + step; k += step)
				p.add(line.nodes.get(k));
			return p;
		}

		double km() {
			double km = 0;
			List<Node> p = path();
			for (int k = 1; k < p.size(); k++)
				km += StubRouter.km(p.get(k - 1), p.get(k));
			return km;
		}

		double hours() {
			return km() / (line.mode.equals("bus") ? BUS_KMH : TRAIN_KMH);
		}

		int fareCents() {
			return (int) Math.round(line.mode.equals("bus") ? 80 + 10 * km() : 90 + 8 * km());
		}
	}

	/** An itinerary: its rides, with walks before, between (where needed) and after them. */
	static final class Plan {
		List<Ride> rides = new ArrayList<Ride>();
		double hours;
	}

	private final StubData data;

	StubRouter(StubData data) {
		this.data = data;
	}

	/**
	 * The reply to get_otp_route, or a reply with another status when nothing joins the two
	 * places. mode: 0 bus, 1 MRT/LRT, 2 both.
	 */
	String route(double oLat, double oLon, double dLat, double dLon, int mode, int maxTransfers,
			double walkMetres) {
		double walkKm = walkMetres / 1000.0;
		List<Node> originNear = near(oLon, oLat, walkKm);
		List<Node> destNear = near(dLon, dLat, walkKm);

		List<Plan> plans = new ArrayList<Plan>();
		for (Line line : data.lines) {
			if (!allowed(line, mode))
				continue;
			for (Node a : originNear) {
				int i = line.nodes.indexOf(a);
				if (i < 0)
					continue;
				for (Node b : destNear) {
					int j = line.nodes.indexOf(b);
					if (j < 0 || j == i)
						continue;
					plans.add(plan(oLon, oLat, dLon, dLat, ride(line, i, j)));
				}
			}
		}
		if (maxTransfers >= 1) {
			for (Line first : data.lines) {
				// A change onto a line that also calls near the start, or off a line that also
				// calls near the end, is no better than one ride on that line.
				if (!allowed(first, mode) || callsAt(first, destNear))
					continue;
				for (Node a : originNear) {
					int i = first.nodes.indexOf(a);
					if (i < 0)
						continue;
					for (int k = 0; k < first.nodes.size(); k++) {
						if (k == i)
							continue;
						Node x = first.nodes.get(k);
						for (Line second : data.lines) {
							if (second == first || !allowed(second, mode) || callsAt(second, originNear))
								continue;
							for (int m = 0; m < second.nodes.size(); m++) {
								Node y = second.nodes.get(m);
								if (km(x, y) > walkKm)
									continue;
								for (Node b : destNear) {
									int j = second.nodes.indexOf(b);
									if (j < 0 || j == m)
										continue;
									plans.add(plan(oLon, oLat, dLon, dLat, ride(first, i, k),
											ride(second, m, j)));
								}
							}
						}
					}
				}
			}
		}

		// One itinerary per combination of services, the fastest of its kind: a plan whose every
		// ride is on a service that a faster plan's matching leg already offers adds nothing.
		plans.sort(Comparator.comparingDouble((Plan p) -> p.hours));
		List<Plan> all = new ArrayList<Plan>();
		for (Plan p : plans) {
			boolean known = false;
			for (Plan q : all)
				known |= covers(q, p);
			if (!known)
				all.add(p);
		}
		if (all.isEmpty())
			return StubServer.statusOnly("status", "no route found");

		// The fastest first, then the rest by fewest transfers (and time).
		int fastest = Math.min(MAX_FASTEST, all.size());
		List<Plan> chosen = new ArrayList<Plan>(all.subList(0, fastest));
		List<Plan> rest = new ArrayList<Plan>(all.subList(fastest, all.size()));
		rest.sort(Comparator.comparingInt((Plan p) -> p.rides.size()).thenComparingDouble(p -> p.hours));
		for (Plan p : rest) {
			if (chosen.size() >= MAX_ITINERARIES)
				break;
			chosen.add(p);
		}

		Address origin = nearestAddress(oLon, oLat);
		Address dest = nearestAddress(dLon, dLat);
		StringBuilder sb = new StringBuilder(StubServer.XML_HEAD);
		sb.append("<response>").append(StubServer.el("status", "success"));
		sb.append("<output>").append(StubServer.el("id", "1"))
				.append(StubServer.el("itinerary_count", String.valueOf(chosen.size())))
				.append(StubServer.el("max_transfer_no", String.valueOf(maxTransfers)))
				.append(StubServer.el("fastest_count", String.valueOf(fastest))).append("</output>");
		sb.append("<request_parameter>")
				.append(place("origin", origin.name(), oLon, oLat))
				.append(place("destination", dest.name(), dLon, dLat))
				.append("</request_parameter>");
		sb.append("<itineraries>");
		for (int n = 0; n < chosen.size(); n++)
			sb.append(itinerary(n + 1, chosen.get(n), oLon, oLat, origin.name(), dLon, dLat, dest.name()));
		sb.append("</itineraries></response>");
		return sb.toString();
	}

	/** The address nearest to a point, at any distance. */
	Address nearestAddress(double lon, double lat) {
		Address best = null;
		double bestKm = Double.MAX_VALUE;
		for (Address a : data.addresses) {
			double d = km(lon, lat, a.lon, a.lat);
			if (d < bestKm) {
				bestKm = d;
				best = a;
			}
		}
		return best;
	}

	private List<Node> near(double lon, double lat, double walkKm) {
		List<Node> near = new ArrayList<Node>();
		for (Node n : data.nodes())
			if (km(lon, lat, n.lon, n.lat) <= walkKm)
				near.add(n);
		return near;
	}

	/** Whether every ride of p is on a service that q's matching leg offers. */
	private static boolean covers(Plan q, Plan p) {
		if (q.rides.size() != p.rides.size())
			return false;
		for (int k = 0; k < p.rides.size(); k++)
			if (!q.rides.get(k).services.contains(p.rides.get(k).line))
				return false;
		return true;
	}

	private static boolean callsAt(Line line, List<Node> nodes) {
		for (Node n : nodes)
			if (line.nodes.contains(n))
				return true;
		return false;
	}

	private static boolean allowed(Line line, int mode) {
		if (mode == 0)
			return line.mode.equals("bus");
		if (mode == 1)
			return line.mode.equals("train");
		return true;
	}

	/**
	 * A ride between two nodes of a line. For a bus, every service calling at both stops is
	 * offered on the leg, and the one with the shortest way between them is the one ridden.
	 */
	private Ride ride(Line line, int from, int to) {
		Ride r = new Ride();
		r.line = line;
		r.from = from;
		r.to = to;
		r.services.add(line);
		if (line.mode.equals("bus")) {
			Node a = line.nodes.get(from), b = line.nodes.get(to);
			for (Line other : data.lines) {
				if (other == line || !other.mode.equals("bus") || !other.nodes.contains(a)
						|| !other.nodes.contains(b))
					continue;
				r.services.add(other);
				Ride alt = new Ride();
				alt.line = other;
				alt.from = other.nodes.indexOf(a);
				alt.to = other.nodes.indexOf(b);
				if (alt.km() < r.km()) {
					r.line = other;
					r.from = alt.from;
					r.to = alt.to;
				}
			}
			r.services.remove(r.line);
			r.services.add(0, r.line);
		}
		return r;
	}

	private static Plan plan(double oLon, double oLat, double dLon, double dLat, Ride... rides) {
		Plan p = new Plan();
		Node at = null;
		double walkKm = 0;
		for (Ride r : rides) {
			p.rides.add(r);
			walkKm += at == null ? km(oLon, oLat, r.fromNode().lon, r.fromNode().lat) : km(at, r.fromNode());
			p.hours += r.hours();
			at = r.toNode();
		}
		walkKm += km(at.lon, at.lat, dLon, dLat);
		p.hours += walkKm / WALK_KMH;
		return p;
	}

	private static String place(String tag, String name, double lon, double lat) {
		return "<" + tag + ">" + StubServer.el("name", name) + StubServer.el("lat", StubServer.num(lat))
				+ StubServer.el("lon", StubServer.num(lon)) + "</" + tag + ">";
	}

	private String itinerary(int id, Plan p, double oLon, double oLat, String oName, double dLon,
			double dLat, String dName) {
		StringBuilder legs = new StringBuilder();
		double totalKm = 0, walkKm = 0;
		int fareCents = 0;

		String[] start = { "-", oName, "PLACE", StubServer.num(oLon), StubServer.num(oLat), "-" };
		Node at = null;
		for (int n = 0; n < p.rides.size(); n++) {
			Ride r = p.rides.get(n);
			Node board = r.fromNode();
			// The walk to the first ride always comes first; between rides only where they part.
			if (at == null || km(at, board) > 0) {
				String[] from = at == null ? start : stop(at);
				double km = at == null ? km(oLon, oLat, board.lon, board.lat) : km(at, board);
				legs.append(walk(from, stop(board), km));
				totalKm += km;
				walkKm += km;
			}
			legs.append(rideLeg(r, n < p.rides.size() - 1));
			totalKm += r.km();
			fareCents += r.fareCents();
			at = r.toNode();
		}
		double lastKm = km(at.lon, at.lat, dLon, dLat);
		legs.append(walk(stop(at),
				new String[] { "-", dName, "PLACE", StubServer.num(dLon), StubServer.num(dLat), "-" }, lastKm));
		totalKm += lastKm;
		walkKm += lastKm;

		return "<itinerary>" + StubServer.el("id", String.valueOf(id))
				+ StubServer.el("duration", hours(p.hours))
				+ StubServer.el("walk_distance", String.format(Locale.ROOT, "%.3f", walkKm))
				+ StubServer.el("distance", String.format(Locale.ROOT, "%.2f", totalKm))
				+ StubServer.el("transfers", String.valueOf(p.rides.size() - 1))
				+ StubServer.el("fare", String.format(Locale.ROOT, "%.2f", fareCents / 100.0))
				+ "<legs>" + legs + "</legs></itinerary>";
	}

	/** The six children of a from or to element: id, name, type, lon, lat, colour. */
	private static String[] stop(Node n) {
		String colour = n.lines.isEmpty() ? "-" : n.lines.get(0).colour;
		return new String[] { n.code, n.legName(), n.type, StubServer.num(n.lon), StubServer.num(n.lat), colour };
	}

	private static String walk(String[] from, String[] to, double km) {
		String geom = from[3] + "," + from[4] + "@" + to[3] + "," + to[4];
		return leg("-", "walk", km / WALK_KMH, km, 0, "-", "-", "N", "-", "-", from, to, geom, 0, "-", "N",
				"-", "-");
	}

	private static String rideLeg(Ride r, boolean changeAfter) {
		List<String> numbers = new ArrayList<String>(), agencies = new ArrayList<String>(),
				flags = new ArrayList<String>();
		for (Line l : r.services) {
			numbers.add(l.id);
			agencies.add(l.agency);
			flags.add(l.special ? "Y" : "N");
		}
		StringBuilder geom = new StringBuilder();
		for (Node n : r.path()) {
			if (geom.length() > 0)
				geom.append('@');
			geom.append(StubServer.num(n.lon)).append(',').append(StubServer.num(n.lat));
		}
		Node terminal = r.to > r.from ? r.line.nodes.get(r.line.nodes.size() - 1) : r.line.nodes.get(0);
		return leg(String.join("/", numbers), r.line.mode, r.hours(), r.km(), Math.abs(r.to - r.from),
				String.join(",", agencies), terminal.name, changeAfter ? "Y" : "N", "-", r.line.name,
				stop(r.fromNode()), stop(r.toNode()), geom.toString(), r.fareCents(), r.line.svcClass,
				String.join(",", flags), r.line.colour, "-");
	}

	/** A leg with its 18 children in the order the app reads them. */
	private static String leg(String service, String mode, double hours, double km, int stops, String agency,
			String direction, String interchange, String intertimes, String route, String[] from, String[] to,
			String geom, int fareCents, String svcClass, String special, String colour, String intNames) {
		return "<leg>" + StubServer.el("service", service) + StubServer.el("mode", mode)
				+ StubServer.el("duration", hours(hours))
				+ StubServer.el("distance", String.format(Locale.ROOT, "%.3f", km))
				+ StubServer.el("stops", String.valueOf(stops)) + StubServer.el("agency", agency)
				+ StubServer.el("direction", direction) + StubServer.el("interchange", interchange)
				+ StubServer.el("intertimes", intertimes) + StubServer.el("route", route)
				+ endPoint("from", from) + endPoint("to", to) + StubServer.el("geometry", geom)
				+ StubServer.el("fare", String.valueOf(fareCents)) + StubServer.el("service_class", svcClass)
				+ StubServer.el("special", special) + StubServer.el("colour", colour)
				+ StubServer.el("interchange_names", intNames) + "</leg>";
	}

	private static String endPoint(String tag, String[] f) {
		return "<" + tag + ">" + StubServer.el("stop_id", f[0]) + StubServer.el("name", f[1])
				+ StubServer.el("type", f[2]) + StubServer.el("lon", f[3]) + StubServer.el("lat", f[4])
				+ StubServer.el("colour", f[5]) + "</" + tag + ">";
	}

	/** Decimal hours, always with a ".", e.g. "0.7500". */
	static String hours(double h) {
		return String.format(Locale.ROOT, "%.4f", h);
	}

	static double km(Node a, Node b) {
		return km(a.lon, a.lat, b.lon, b.lat);
	}

	/** Great-circle distance in kilometres. */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
