/*
 * Stands in for the app's own server (PollenApi.URL_BASE: data/forecast.json, forecast/, history/, location/<lat>/<lon>,
 * push/..., data/dwdmaps/<day><pollen>.png) and for its geocoder (MapsGeocodeApi: maps/api/geocode/json?address=... and
 * location/lookup/<query>). Plain JDK, bound to the loopback address at the given port (0 = any free port).
 * Levels are computed per day from levels.tsv, places come from places.tsv (both beside this class, on the class path),
 * region outlines from the app's asset src/main/assets/json/simplifiedPollenregions.json.
 * Start: java -cp <test classes dir> eu.jalberio.pollenvorhersage.stubserver.PollenServer <port> [outline file]
 */
package eu.jalberio.pollenvorhersage.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * One instance holds the tables that load fills once, plus two maps that requests change: the
 * history of served days and the push registrations; handle touches both only inside synchronized
 * (this) blocks, and isRegistered reads under the same lock.
 */
public class PollenServer {

    /**
     * Order matters: index k here is column 3 + k of each levels.tsv data row, the k-th entry of
     * peaks and seasons, and the field JSON[k] in every response.
     */
    static final String[] KEYS = {"hasel", "erle", "birke", "graeser", "roggen", "beifuss", "ambrosia", "esche"};
    /**
     * Field names for the same eight pollen in the same order, written as keys in the forecast and
     * history bodies.
     */
    static final String[] JSON = {"h", "e", "b", "g", "r", "f", "a", "s"};
    static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    /**
     * load fills the history from today minus this many days up to yesterday; today's row is added
     * only when forecast runs.
     */
    static final int HISTORY_DAYS = 400;
    /**
     * Indexed by level: levels yields 1..7, so entry 0 is used only for outlines whose id has no
     * levels.tsv row.
     */
    static final int[] COLORS = {0xE0E0E0, 0xCCEBC5, 0xFFFFCC, 0xFFEDA0, 0xFED976, 0xFD8D3C, 0xE31A1C, 0x800026};

    /**
     * ids, names and peaks are parallel, one entry per levels.tsv data row in file order; index i
     * in all three is also the leaf index in the second dimension of every levels array.
     */
    final List<Integer> ids = new ArrayList<>();
    final List<String[]> names = new ArrayList<>();     // {region, part region or "-"}
    final List<int[]> peaks = new ArrayList<>();        // level at the season peak per pollen
    /**
     * Each pollen needs a season row in levels.tsv, since levels reads seasons[k] for all eight.
     */
    final int[][] seasons = new int[8][];               // first, peak, last day of year per pollen
    /**
     * Parallel to polygons; an id here need not appear in ids, and region and map handle that
     * case.
     */
    final List<Integer> polygonIds = new ArrayList<>();
    final List<double[]> polygons = new ArrayList<>();  // lat, lng, lat, lng, ...
    final List<String> places = new ArrayList<>();
    final List<double[]> placeCoords = new ArrayList<>();
    /**
     * A TreeMap, so history/ lists the days in ascending date order.
     */
    final TreeMap<LocalDate, int[][]> history = new TreeMap<>();   // day -> [pollen][leaf]
    /**
     * Channel ("locations" or "calendar") to registration ids; a set ignores a duplicate
     * subscribe.
     */
    final Map<String, Set<String>> registrations = new HashMap<>();
    HttpServer http;

    public static void main(String[] args) throws IOException {
        // args[0] is the port; args[1], if given, replaces the default outline path.
        PollenServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "src/main/assets/json/simplifiedPollenregions.json");
        System.out.println("Pollen server at " + s.base());
    }

    /**
     * For tests: starts at the port of a pollen.server set before in this JVM (app classes loaded since keep that base URL),
     * else at a free port, and points pollen.server at this server.
     */
    public static PollenServer startForApp() throws IOException {
        String base = System.getProperty("pollen.server");
        // Reusing an earlier pollen.server port keeps app classes that already read that URL
        // pointed at this server; with no property, 0 picks a free port.
        PollenServer s = start(base == null ? 0 : java.net.URI.create(base).getPort());
        System.setProperty("pollen.server", s.base());
        return s;
    }

    public static PollenServer start(int port) throws IOException {
        return start(port, "src/main/assets/json/simplifiedPollenregions.json");
    }

    public static PollenServer start(int port, String outlines) throws IOException {
        PollenServer s = new PollenServer();
        s.load(outlines);
        // Bound to loopback only; backlog 0 leaves the queue length to the system default.
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One root context, so handle dispatches on the path itself.
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String base() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized boolean isRegistered(String channel, String regid) {
        return registrations.containsKey(channel) && registrations.get(channel).contains(regid);
    }

    void load(String outlines) throws IOException {
        for (String[] f : table("levels.tsv")) {
            // Season rows are "season", pollen key, first, peak and last day of year; all other
            // rows are id, region name, part region name or "-", then eight peak levels in KEYS
            // order.
            if (f[0].equals("season")) {
                seasons[index(f[1])] = new int[]{Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])};
                continue;
            }
            ids.add(Integer.parseInt(f[0]));
            names.add(new String[]{f[1], f[2]});
            int[] p = new int[8];
            for (int k = 0; k < 8; k++) p[k] = Integer.parseInt(f[3 + k]);
            peaks.add(p);
        }
        for (String[] f : table("places.tsv")) {
            places.add(f[0]);
            placeCoords.add(new double[]{Double.parseDouble(f[1]), Double.parseDouble(f[2])});
        }
        String json = new String(Files.readAllBytes(Paths.get(outlines)), StandardCharsets.UTF_8);
        // Each innermost brace object needs a numeric "id" and a "points" string of
        // comma-separated "lat lng" pairs, for example "50.1 8.6, 50.2 8.7" gives ring {50.1, 8.6,
        // 50.2, 8.7}; objects lacking either are skipped.
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(json);
        while (m.find()) {
            Matcher id = Pattern.compile("\"id\"\\s*:\\s*(\\d+)").matcher(m.group());
            Matcher pts = Pattern.compile("\"points\"\\s*:\\s*\"([^\"]*)\"").matcher(m.group());
            if (!id.find() || !pts.find()) continue;
            String[] pairs = pts.group(1).split(",");
            double[] ring = new double[pairs.length * 2];
            for (int i = 0; i < pairs.length; i++) {
                // Lat and lng must be separated by exactly one space, as split(" ") splits on each
                // single space.
                String[] ll = pairs[i].trim().split(" ");
                ring[2 * i] = Double.parseDouble(ll[0]);
                ring[2 * i + 1] = Double.parseDouble(ll[1]);
            }
            polygonIds.add(Integer.parseInt(id.group(1)));
            polygons.add(ring);
        }
        // past days as they were forecast; today's row is written when the forecast is served
        LocalDate today = LocalDate.now(BERLIN);
        // Runs from 400 down to 1, so the kept days are today minus 400 through yesterday, all
        // computed by levels since load ends with this step.
        for (int d = HISTORY_DAYS; d > 0; d--) history.put(today.minusDays(d), levels(today.minusDays(d)));
    }

    static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        // The resource is looked up beside this class; if it is absent, getResourceAsStream gives
        // null and the reader constructor throws.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(PollenServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                // Blank lines and lines starting with # are skipped; fields are tab-separated.
                if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    static int index(String key) {
        for (int k = 0; k < 8; k++) if (KEYS[k].equals(key)) return k;
        // An unknown pollen key in a season row aborts load.
        throw new IllegalArgumentException(key);
    }

    /** Level 1..7 of each pollen and leaf on that day: 1 outside the season, rising to the peak level and falling again. */
    int[][] levels(LocalDate day) {
        int[][] lv = new int[8][ids.size()];
        int doy = day.getDayOfYear();
        for (int k = 0; k < 8; k++) {
            int[] s = seasons[k];
            // frac is 0 outside first..last, rises linearly to 1 at the peak and falls back to 0;
            // days are plain day-of-year numbers, so a season must lie within one year. Example:
            // season 60, 90, 150, day 75 gives 15/30 = 0.5; day 120 gives 30/60 = 0.5.
            double frac = doy < s[0] || doy > s[2] ? 0 : doy <= s[1] ? (doy - s[0]) / (double) (s[1] - s[0]) : (s[2] - doy) / (double) (s[2] - s[1]);
            // With peak level 5 and frac 0.5 the level is 1 + round(4 × 0.5) = 3; a leaf with peak
            // 1 always stays at 1.
            for (int i = 0; i < ids.size(); i++) lv[k][i] = 1 + (int) Math.round((peaks.get(i)[k] - 1) * frac);
        }
        return lv;
    }

    static long timestamp(LocalDate day) {
        // Berlin midnight in epoch seconds, used as the z value of a history row.
        return day.atStartOfDay(BERLIN).toEpochSecond();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            // The raw path without its leading slash and without the query; patterns match
            // undecoded segments.
            String path = ex.getRequestURI().getRawPath().substring(1);
            Matcher m;
            if (path.equals("data/forecast.json") || path.equals("forecast/")) {
                send(ex, 200, "application/json", forecast());
            } else if (path.equals("history/")) {
                synchronized (this) {
                    // A copy of every kept day in date order; ts −1 makes each row carry its own
                    // midnight.
                    send(ex, 200, "application/json", history(new ArrayList<>(history.keySet()), -1));
                }
            } else if ((m = Pattern.compile("history/(\\d+)").matcher(path)).matches()) {
                long ts = Long.parseLong(m.group(1));
                // Any second of a Berlin day selects that day, and the response echoes ts as sent
                // rather than the midnight.
                LocalDate day = java.time.Instant.ofEpochSecond(ts).atZone(BERLIN).toLocalDate();
                synchronized (this) {
                    // An unknown day gives 404 with an empty body.
                    if (history.containsKey(day)) send(ex, 200, "application/json", history(List.of(day), ts));
                    else send(ex, 404, "application/json", "");
                }
            } else if ((m = Pattern.compile("location/lookup/(.+)").matcher(path)).matches()) {
                // The lookup query is taken from the path and decoded; URLDecoder also turns +
                // into a space.
                send(ex, 200, "application/json", geocode(URLDecoder.decode(m.group(1), "UTF-8")));
            } else if ((m = Pattern.compile("location/([^/]+)/([^/]+)").matcher(path)).matches()) {
                // Coordinates that are not numbers throw NumberFormatException, which the catch
                // below turns into a 400.
                send(ex, 200, "application/json", region(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
            } else if (path.equals("maps/api/geocode/json")) {
                String address = param(ex.getRequestURI().getRawQuery(), "address");
                // A missing address parameter still answers HTTP 200, with status INVALID_REQUEST
                // in the body.
                send(ex, 200, "application/json", address == null ? "{\"status\":\"INVALID_REQUEST\",\"results\":[]}" : geocode(address));
            } else if ((m = Pattern.compile("push/(locations|calendar)/(subscribe|unsubscribe)/").matcher(path)).matches()
                    && ex.getRequestMethod().equals("POST")) {
                String regid = field(body(ex), "regid");
                synchronized (this) {
                    // Creates the channel's set even when regid is absent; unsubscribing an id
                    // that was never added still reports success.
                    Set<String> set = registrations.computeIfAbsent(m.group(1), c -> new LinkedHashSet<>());
                    if (regid != null && m.group(2).equals("subscribe")) set.add(regid);
                    else if (regid != null) set.remove(regid);
                }
                result(ex, regid != null);
            } else if (path.equals("push/update/") && ex.getRequestMethod().equals("POST")) {
                String b = body(ex), oldId = field(b, "oldRegId"), newId = field(b, "newRegId");
                synchronized (this) {
                    for (Set<String> set : registrations.values()) {
                        // Replaces the old id in every channel that held it; the response does not
                        // say whether any channel did.
                        if (oldId != null && newId != null && set.remove(oldId)) set.add(newId);
                    }
                }
                result(ex, oldId != null && newId != null);
            } else if ((m = Pattern.compile("data/dwdmaps/([123])([0-7])\\.png").matcher(path)).matches()) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = map(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
                // The PNG is fully built first, so its exact length can be sent as a fixed-length
                // response.
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            // Any RuntimeException in a branch, such as a bad number, becomes 400 with the
            // exception text; finally closes the exchange on every path.
            send(ex, 400, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        // Length −1 tells HttpServer there is no body, as with the empty 404 from history/<ts>.
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    static void result(HttpExchange ex, boolean ok) throws IOException {
        // The body's status mirrors the HTTP status: 200 on success, 500 when a required field is
        // missing.
        send(ex, ok ? 200 : 500, "application/json", "{\"status\":" + (ok ? 200 : 500) + "}");
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns 0 or −1.
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** String value of a JSON field, null if the field is absent, null or empty. */
    static String field(String json, String name) {
        // Matches the first string value of that field, allowing backslash escapes; replaceAll
        // then drops each backslash, so a\"b becomes a"b. A number, true or null value does not
        // match and gives null.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() && !m.group(1).isEmpty() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static String param(String query, String name) throws IOException {
        if (query == null) return null;
        for (String p : query.split("&")) {
            // The first parameter named exactly name; its value is URL-decoded.
            if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
        }
        return null;
    }

    static String quote(String s) {
        // Escapes only backslash and double quote.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    String leafName(int i) {
        // "-" marks a leaf that is a whole region, so the region name is used.
        return names.get(i)[1].equals("-") ? names.get(i)[0] : names.get(i)[1];
    }

    /** Today's forecast (today, tomorrow, day after) in the shape of JPolleninfo; records today's levels in the history. */
    String forecast() {
        LocalDate today = LocalDate.now(BERLIN);
        int[][][] lv = {levels(today), levels(today.plusDays(1)), levels(today.plusDays(2))};
        synchronized (this) {
            history.put(today, lv[0]);
        }
        Map<Integer, List<Integer>> byRegion = new LinkedHashMap<>();
        // Groups leaves by id rounded down to a multiple of 10, e.g. ids 11 and 12 under 10 and id
        // 20 under 20; the LinkedHashMap keeps file order.
        for (int i = 0; i < ids.size(); i++) byRegion.computeIfAbsent(ids.get(i) - ids.get(i) % 10, r -> new ArrayList<>()).add(i);
        StringBuilder sb = new StringBuilder("{\"last_update\":\"" + today + " 11:00 Uhr\",\"next_update\":\"" + today.plusDays(1) + " 11:00 Uhr\",\"region\":[");
        for (Map.Entry<Integer, List<Integer>> r : byRegion.entrySet()) {
            int first = r.getValue().get(0);
            sb.append("{\"i\":").append(r.getKey()).append(",\"n\":").append(quote(names.get(first)[0]));
            // When the group's first leaf carries the region id itself, that leaf's values are
            // written on the region object and no partregion array is built.
            if (ids.get(first).equals(r.getKey())) {
                values(sb, lv, first);
            } else {
                sb.append(",\"partregion\":[");
                for (int i : r.getValue()) {
                    sb.append("{\"i\":").append(ids.get(i)).append(",\"n\":").append(quote(names.get(i)[1]));
                    values(sb, lv, i);
                    sb.append("},");
                }
                // Turns the trailing comma after the last part region into the closing bracket.
                sb.setCharAt(sb.length() - 1, ']');
            }
            sb.append("},");
        }
        sb.setCharAt(sb.length() - 1, ']');
        return sb.append("}").toString();
    }

    static void values(StringBuilder sb, int[][][] lv, int i) {
        for (int k = 0; k < 8; k++) {
            // t, m and d are today, tomorrow and the day after, from lv[0], lv[1] and lv[2].
            sb.append(",\"").append(JSON[k]).append("\":{\"t\":").append(lv[0][k][i]).append(",\"m\":").append(lv[1][k][i])
                    .append(",\"d\":").append(lv[2][k][i]).append("}");
        }
    }

    /** The kept rows of these days in the shape of JHistory; z is the day's Berlin midnight, or ts if given. */
    String history(List<LocalDate> days, long ts) {
        StringBuilder sb = new StringBuilder("{");
        for (int k = 0; k < 8; k++) {
            sb.append(k == 0 ? "\"" : ",\"").append(JSON[k]).append("\":[");
            for (LocalDate day : days) {
                sb.append("{\"z\":").append(ts >= 0 ? ts : timestamp(day));
                for (int i = 0; i < ids.size(); i++) sb.append(",\"p").append(ids.get(i)).append("\":").append(history.get(day)[k][i]);
                sb.append("},");
            }
            // Drops the trailing comma unless there were no days.
            if (!days.isEmpty()) sb.setLength(sb.length() - 1);
            sb.append("]");
        }
        return sb.append("}").toString();
    }

    /** The leaf region whose outline contains the point, in the shape of JPartregion; 999999 outside all outlines. */
    String region(double lat, double lng) {
        // Outlines are tried in file order and the first one containing the point wins.
        for (int p = 0; p < polygons.size(); p++) {
            if (contains(polygons.get(p), lat, lng)) {
                int i = ids.indexOf(polygonIds.get(p));
                // An outline id with no levels.tsv row gives an object without "n".
                return "{\"i\":" + polygonIds.get(p) + (i < 0 ? "" : ",\"n\":" + quote(leafName(i))) + "}";
            }
        }
        return "{\"i\":999999}";
    }

    static boolean contains(double[] ring, double lat, double lng) {
        boolean in = false;
        // Even-odd ray test in the lat/lng plane: j starts at the last vertex, closing the ring;
        // an edge counts when it straddles lat and the point lies at lower lng than the crossing,
        // and straddling keeps the divisor non-zero.
        for (int i = 0, j = ring.length - 2; i < ring.length; j = i, i += 2) {
            if ((ring[i] > lat) != (ring[j] > lat)
                    && lng < (ring[j + 1] - ring[i + 1]) * (lat - ring[i]) / (ring[j] - ring[i]) + ring[i + 1]) in = !in;
        }
        return in;
    }

    /** A place name looked up in places.tsv (exact, then prefix, then contained name), or the nearest place to a "lat lng" query. */
    String geocode(String query) {
        String q = query.trim().toLowerCase();
        int best = -1;
        // Matches the whole query as two numbers, optional exponent, separated by spaces and/or a
        // comma, e.g. "52.5 13.4" or "52.5,13.4".
        Matcher m = Pattern.compile("(-?[\\d.]+(?:[eE]-?\\d+)?)[\\s,]+(-?[\\d.]+(?:[eE]-?\\d+)?)").matcher(q);
        if (m.matches()) {
            double lat = Double.parseDouble(m.group(1)), lng = Double.parseDouble(m.group(2)), min = Double.MAX_VALUE;
            for (int i = 0; i < places.size(); i++) {
                // Longitude difference is scaled by cos(lat) so both axes count alike; at lat 60
                // one degree of lng counts as half. Only comparison is needed, so no square root.
                double dy = placeCoords.get(i)[0] - lat, dx = (placeCoords.get(i)[1] - lng) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < min) {
                    min = dx * dx + dy * dy;
                    best = i;
                }
            }
        } else if (!q.isEmpty()) {
            int score = 0;
            for (int i = 0; i < places.size(); i++) {
                String n = places.get(i).toLowerCase();
                // 3 for an exact name, 2 when the place starts with the query, 1 when the query
                // contains the place name, e.g. "berlin mitte" scores 1 on "Berlin"; strict >
                // keeps the earliest place at the best score.
                int s = n.equals(q) ? 3 : n.startsWith(q) ? 2 : q.contains(n) ? 1 : 0;
                if (s > score) {
                    score = s;
                    best = i;
                }
            }
        }
        // An empty query or no match at all ends here.
        if (best < 0) return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        double[] c = placeCoords.get(best);
        return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":" + quote(places.get(best) + ", Deutschland")
                + ",\"geometry\":{\"location\":{\"lat\":" + c[0] + ",\"lng\":" + c[1] + "},\"location_type\":\"APPROXIMATE\"}}]}";
    }

    /** The outlines filled with the colour of each region's level of that pollen on that day (1 today .. 3 day after). */
    byte[] map(int day, int pollen) throws IOException {
        // day 1 is today; lv holds one level per leaf for this pollen.
        int[] lv = levels(LocalDate.now(BERLIN).plusDays(day - 1))[pollen];
        int w = 370, h = 500;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        for (int p = 0; p < polygons.size(); p++) {
            double[] ring = polygons.get(p);
            Polygon poly = new Polygon();
            // x = (lng − 5.8) / 9.3 × w and y = (55.1 − lat) / 7.9 × h, so lng 5.8 maps to x 0 and
            // 15.1 to x 370, and lat 55.1 maps to y 0 and 47.2 to y 500, north at the top.
            for (int i = 0; i < ring.length; i += 2) poly.addPoint((int) ((ring[i + 1] - 5.8) / 9.3 * w), (int) ((55.1 - ring[i]) / 7.9 * h));
            int i = ids.indexOf(polygonIds.get(p));
            // The leaf's level 1..7 picks the colour; outlines without a levels.tsv row get
            // COLORS[0].
            g.setColor(new Color(COLORS[i < 0 ? 0 : lv[i]]));
            g.fillPolygon(poly);
            g.setColor(Color.GRAY);
            g.drawPolygon(poly);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written to memory so handle knows the length before sending headers.
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
