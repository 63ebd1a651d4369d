// Stands in for the TeamFirst back-end REST API (the app's api_base_url): an in-memory HTTP server
// on localhost, loaded from seed.json, answering each call the app makes.
package stubapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one HTTP server on the loopback port. Its handler splits the path into segments, reads the
 * urlencoded or multipart form, finds the caller by matching the Authorization header to a user's
 * api_key, and routes to methods that read and change a JSON store loaded from seed.json. Answers
 * are {"Data": result} or {"Error": [message]} with a status, while images paths give the uploaded
 * bytes or a placeholder PNG. Points are each redemption's item points_raised times its quantity,
 * summed per team to rank league tables. Requests run one at a time, as handle and reset lock the
 * single instance, and reset reloads the seed and drops uploads.
 */
public class StubApiServer implements HttpHandler {

    public static final int PORT = 8089;
    private static final String BASE = "http://localhost:" + PORT + "/";
    // a 16x16 light grey PNG, served for every image that was not uploaded
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mO4SyJgGNUwqmH4agAAdomXHx+VErsAAAAASUVORK5CYII=");
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");

    private static StubApiServer instance;

    private HttpServer server;
    private JSONObject db;
    private final Map<String, byte[]> images = new HashMap<>();

    /** A refusal: answered as {"Error": [message]} with the given status. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // Each Robolectric sandbox loads its own copy of this class, so the port's current server is kept
    // in a JVM-wide property and taken over when another copy started it.
    public static synchronized StubApiServer start() {
        if (instance == null)
            instance = new StubApiServer();
        Object running = System.getProperties().get("stubapi.server");
        if (instance.server == null || running != instance.server) {
            if (running instanceof HttpServer)
                ((HttpServer) running).stop(0);
            try {
                instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance.server.createContext("/", instance);
            instance.server.start();
            System.getProperties().put("stubapi.server", instance.server);
        }
        return instance;
    }

    private StubApiServer() {
        reset();
    }

    public synchronized void reset() {
        try (InputStream in = StubApiServer.class.getResourceAsStream("/stubapi/seed.json")) {
            db = new JSONObject(new String(read(in), "UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        images.clear();
    }

    public synchronized JSONObject data() {
        return db;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json";
        byte[] out;
        try {
            // the raw target: a leading "//" would otherwise be read as a host name
            String[] p = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
            Map<String, Object> f = form(ex);
            if (p[0].equals("images")) {
                out = images.containsKey(p[1]) ? images.get(p[1]) : PLACEHOLDER;
                type = out.length > 0 && out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
            } else {
                out = new JSONObject().put("Data", route(p, f, user(ex))).toString().getBytes("UTF-8");
            }
        } catch (Refusal r) {
            code = r.code;
            out = error(r.getMessage());
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            code = 404;
            out = error("Not found");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = error(String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object route(String[] p, Map<String, Object> f, JSONObject me) throws JSONException {
        switch (p[0] + "/" + p[1]) {
            case "app_users/add":
                return signUp(f);
            case "app_users/get":
                return details(self(me, p[2]));
            case "app_users/edit":
                return edit(self(me, p[2]), f);
            case "app_users/teamedit": {
                JSONObject u = self(me, p[2]);
                require(f, "team_id");
                u.put("team_id", team(f.get("team_id")));
                return details(u);
            }
            case "app_users/devicetokenandroid":
                require(f, "device_token");
                self(me, p[2]).put("device_token", f.get("device_token"));
                return new JSONObject().put("device_token", f.get("device_token"));
            case "teams/add":
                require(f, "name", "team_group_name", "contact_number", "email");
                return new JSONObject().put("id", add("team_applications", new JSONObject(f)).getInt("id"));
            case "cities/list": {
                if (p.length == 2)
                    return new JSONArray(rows("cities"));
                JSONArray out = new JSONArray();
                for (JSONObject c : rows("cities"))
                    if (!rows("tickets", "city_id", c.getInt("id")).isEmpty())
                        out.put(c);
                return out;
            }
            case "universities/list": {
                JSONArray out = new JSONArray();
                for (JSONObject uni : rows("universities")) {
                    JSONArray teams = new JSONArray();
                    for (JSONObject t : rows("teams", "university_id", uni.getInt("id")))
                        teams.put(new JSONObject().put("id", t.getInt("id")).put("team_group_name", t.getString("team_group_name")));
                    out.put(new JSONObject().put("id", uni.getInt("id")).put("name", uni.getString("name")).put("teams", teams));
                }
                return out;
            }
            case "deals/categories": {
                JSONArray out = new JSONArray();
                for (JSONObject c : rows("deal_categories"))
                    if (!rows("deals", "category_id", c.getInt("id"), "city_id", num(p[3])).isEmpty())
                        out.put(c);
                return out;
            }
            case "deals/list":
                return deals(num(p[2]), num(p[3]), p.length > 5 ? p[4] : null, p.length > 5 ? p[5] : null);
            case "discounts/categories":
                return new JSONArray(rows("discount_categories"));
            case "discounts/list":
                return new JSONArray(rows("discounts", "category_id", num(p[2])));
            case "tickets/list":
                return tickets(p[3], num(p[4]));
            case "deals/redeem":
            case "discounts/redeem":
            case "tickets/redeem":
                return redeem(p[0], num(p[2]), me, f);
            case "tables/national":
            case "tables/university":
                return new JSONArray(table(p[1].equals("university"), signedIn(me)));
        }
        throw new Refusal(404, "Not found");
    }

    // ---- supporters

    private JSONObject signUp(Map<String, Object> f) throws JSONException {
        require(f, "name", "email", "password", "team_id");
        checkEmail(f.get("email"), null);
        JSONObject u = new JSONObject().put("name", f.get("name")).put("email", f.get("email"))
                .put("password", f.get("password")).put("team_id", team(f.get("team_id")))
                .put("api_key", UUID.randomUUID().toString().replace("-", "")).put("image_url", "").put("device_token", "");
        add("users", u);
        return new JSONObject().put("id", u.getInt("id")).put("api_key", u.getString("api_key"));
    }

    private JSONObject edit(JSONObject u, Map<String, Object> f) throws JSONException {
        // a picture sent alone keeps the stored name and email
        if (f.containsKey("name") || f.containsKey("email") || !(f.get("image") instanceof byte[])) {
            require(f, "name", "email");
            checkEmail(f.get("email"), u);
            u.put("name", f.get("name")).put("email", f.get("email"));
        }
        if (f.get("image") instanceof byte[]) {
            String name = "user" + u.getInt("id") + "-" + (images.size() + 1);
            images.put(name, (byte[]) f.get("image"));
            u.put("image_url", BASE + "images/" + name);
        }
        return details(u);
    }

    private void checkEmail(Object email, JSONObject self) throws JSONException {
        for (JSONObject u : rows("users"))
            if (u != self && u.getString("email").equalsIgnoreCase(email.toString().trim()))
                throw new Refusal(400, "That email address is already registered");
    }

    private int team(Object id) throws JSONException {
        if (find("teams", num(id)) == null)
            throw new Refusal(400, "Please choose a team");
        return num(id);
    }

    private JSONObject details(JSONObject u) throws JSONException {
        int teamId = u.getInt("team_id");
        JSONObject team = find("teams", teamId);
        JSONObject uni = find("universities", team.getInt("university_id"));
        JSONObject city = find("cities", uni.getInt("city_id"));
        int points = teamPoints(teamId);
        double raised = points / 100.0;
        int ranking = 0;
        for (JSONObject row : table(false, u))
            if (row.getInt("team_id") == teamId)
                ranking = row.getInt("position");
        // redemptions per month (yyyy-MM)
        Map<String, Integer> months = new HashMap<>();
        for (JSONObject r : rows("redemptions", "user_id", u.getInt("id"))) {
            String m = r.getString("date").substring(0, 7);
            months.put(m, months.containsKey(m) ? months.get(m) + 1 : 1);
        }
        Integer current = months.get(LocalDate.now().toString().substring(0, 7));
        return new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name"))
                .put("email", u.getString("email")).put("image_url", u.getString("image_url"))
                .put("team_id", teamId).put("team_name", team.getString("team_group_name"))
                .put("university_name", uni.getString("name"))
                .put("city_id", city.getInt("id")).put("city_name", city.getString("name"))
                .put("team_members_count", rows("users", "team_id", teamId).size())
                .put("points_building", points)
                .put("points_needed", Math.max(0, team.getInt("target") - points))
                .put("total_raised", raised)
                .put("year_estimate", raised / LocalDate.now().getDayOfYear() * 365)
                .put("ranking", ranking)
                .put("favourite_deal", favourite(u, "deals"))
                .put("favourite_discount", favourite(u, "discounts"))
                .put("current_month", current == null ? 0 : current)
                .put("best_month", months.isEmpty() ? 0 : (int) Collections.max(months.values()));
    }

    // title of the item of this kind the user redeemed most, "" when none
    private String favourite(JSONObject u, String kind) throws JSONException {
        Map<Integer, Integer> counts = new HashMap<>();
        int best = 0;
        for (JSONObject r : rows("redemptions", "user_id", u.getInt("id"), "type", kind)) {
            int id = r.getInt("item_id");
            counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
            if (best == 0 || counts.get(id) > counts.get(best))
                best = id;
        }
        return best == 0 ? "" : find(kind, best).getString("title");
    }

    // ---- points and tables

    private int points(JSONObject u) throws JSONException {
        int sum = 0;
        for (JSONObject r : rows("redemptions", "user_id", u.getInt("id")))
            sum += find(r.getString("type"), r.getInt("item_id")).getInt("points_raised") * r.optInt("quantity", 1);
        return sum;
    }

    private int teamPoints(int teamId) throws JSONException {
        int sum = 0;
        for (JSONObject u : rows("users", "team_id", teamId))
            sum += points(u);
        return sum;
    }

    // league rows by points: all teams, or the teams of the user's university
    private List<JSONObject> table(boolean university, JSONObject me) throws JSONException {
        int uniId = university ? find("teams", me.getInt("team_id")).getInt("university_id") : 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : rows("teams", "university_id", uniId)) {
            int id = t.getInt("id");
            out.add(new JSONObject().put("team_id", id).put("name", t.getString("team_group_name"))
                    .put("university", find("universities", t.getInt("university_id")).getString("name"))
                    .put("supporters", rows("users", "team_id", id).size()).put("points", teamPoints(id)));
        }
        Collections.sort(out, (a, b) -> b.optInt("points") - a.optInt("points"));
        for (int i = 0; i < out.size(); i++) {
            JSONObject row = out.get(i);
            String type = i == 0 ? "leader" : i < 3 ? "subleader" : "aroundyou";
            row.put("position", i + 1).put("type", row.getInt("team_id") == me.getInt("team_id") ? "you" : type);
        }
        return out;
    }

    // ---- deals, tickets, redemptions

    private JSONArray deals(int category, int city, String lat, String lng) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : rows("deals", "category_id", category, "city_id", city))
            out.add(new JSONObject(d.toString()));
        if (lat != null) {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
            for (JSONObject d : out)
                d.put("distance", miles(la, lo, d.getDouble("lat"), d.getDouble("lng")));
            Collections.sort(out, (a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        }
        return new JSONArray(out);
    }

    // haversine distance in miles, to two decimals
    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    // standard tickets: an object keyed by lower-case weekday; special tickets: an array
    private Object tickets(String kind, int city) throws JSONException {
        if (kind.equals("special"))
            return new JSONArray(rows("tickets", "type", "special", "city_id", city));
        JSONObject days = new JSONObject();
        for (JSONObject t : rows("tickets", "type", "standard", "city_id", city)) {
            String day = t.getString("day").toLowerCase(Locale.UK);
            if (!days.has(day))
                days.put(day, new JSONArray());
            days.getJSONArray(day).put(t);
        }
        return days;
    }

    // a ticket purchase also records how many were bought and the payment's proof
    private JSONObject redeem(String kind, int id, JSONObject me, Map<String, Object> f) throws JSONException {
        signedIn(me);
        if (find(kind, id) == null)
            throw new Refusal(404, "Sorry, that " + kind.substring(0, kind.length() - 1) + " could not be found");
        JSONObject r = add("redemptions", new JSONObject().put("user_id", me.getInt("id")).put("type", kind)
                .put("item_id", id).put("date", LocalDate.now().toString())
                .put("quantity", f.containsKey("quantity") ? num(f.get("quantity")) : 1)
                .putOpt("payment_confirmation", f.get("payment_confirmation")));
        return new JSONObject().put("redemption_id", r.getInt("id"));
    }

    // ---- store helpers

    // rows of a collection whose fields equal the given key/value pairs; a value 0 matches any
    private List<JSONObject> rows(String coll, Object... match) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = db.getJSONArray(coll);
        next:
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            for (int k = 0; k < match.length; k += 2)
                if (!match[k + 1].equals(0) && !match[k + 1].toString().equals(o.optString((String) match[k])))
                    continue next;
            out.add(o);
        }
        return out;
    }

    private JSONObject find(String coll, int id) throws JSONException {
        for (JSONObject o : rows(coll))
            if (o.getInt("id") == id)
                return o;
        return null;
    }

    // stores o in the collection under the next free id
    private JSONObject add(String coll, JSONObject o) throws JSONException {
        int id = 0;
        for (JSONObject other : rows(coll))
            id = Math.max(id, other.getInt("id"));
        db.getJSONArray(coll).put(o.put("id", id + 1));
        return o;
    }

    private JSONObject user(HttpExchange ex) throws JSONException {
        String key = ex.getRequestHeaders().getFirst("Authorization");
        for (JSONObject u : rows("users"))
            if (u.getString("api_key").equals(key))
                return u;
        return null;
    }

    private static JSONObject signedIn(JSONObject me) {
        if (me == null)
            throw new Refusal(401, "Please sign in again");
        return me;
    }

    // the signed-in user, who must be the one the path names
    private static JSONObject self(JSONObject me, String id) throws JSONException {
        if (signedIn(me).getInt("id") != num(id))
            throw new Refusal(403, "You can only change your own details");
        return me;
    }

    private static void require(Map<String, Object> f, String... keys) {
        for (String k : keys)
            if (!(f.get(k) instanceof String) || ((String) f.get(k)).trim().isEmpty())
                throw new Refusal(400, "Please fill in all the fields");
    }

    private static int num(Object o) {
        return Integer.parseInt(o.toString().trim());
    }

    // ---- HTTP helpers

    // form fields of a urlencoded or multipart body; uploaded files come as byte[]
    private static Map<String, Object> form(HttpExchange ex) throws IOException {
        Map<String, Object> f = new HashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(read(ex.getRequestBody()), "ISO-8859-1");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find())
                    continue;
                byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes("ISO-8859-1");
                f.put(m.group(1), part.substring(0, h).contains("filename=") ? value : new String(value, "UTF-8"));
            }
        } else {
            for (String pair : body.split("&")) {
                int e = pair.indexOf('=');
                if (e > 0)
                    f.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static byte[] error(String message) throws IOException {
        return ("{\"Error\":[" + JSONObject.quote(message) + "]}").getBytes("UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
