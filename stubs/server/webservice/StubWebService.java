/*
 * A stand-in replacement of the company's visitor-log web service, for runs and tests here (the
 * real one cannot be had). It serves only the endpoints and fields the app uses, in the shapes its
 * parsers read, and works from the request and its in-memory state, loaded afresh at each start
 * from stubs/server/seed.json (or the file named by the system property stub.seed).
 *   POST Cloud/Login, ForgetPassword, ChangePassword, GetEmergencyList, GetEmergencyDetailByID,
 *        UpdateEmerrgencyStatus, SignOutVisitor, GetParkingList
 *   GET or POST Cloud/GetEmergencyListFile, GetParkingListFile: CSV (query CompanyID, LocationId,
 *        UserUniqueID, sourcecomputername)
 *   POST api/v1/Prebook/GetPrebook, SavePrebook; api/v1/VisitOccasion/SearchPrebookListsMobileByUserGuid, Delete
 * Refusals answer HTTP 200 with {isError:true, message} under Cloud/ and {ResponseType, Message}
 * under api/v1/ (1 visitor missing, 2 host missing, 3 anything else), as the callers parse them.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubWebService {

    /** Times in the seed, in state and in SavePrebook requests. */
    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    /** The app's display format (CustomControlHandler.datetimeFormatter): list and history times. */
    static final String SHOWN = "dd MMM yyyy HH:mm";
    /** The search form's date (CustomControlHandler.dateFormatter). */
    static final String DAY = "MM-dd-yyyy";
    static final String EMERGENCY = "_mobile_emergency_list", PREBOOK = "_mobile_prebook_visitor",
            SIGNOUT = "_mobile_signout_visitors", PARKING = "_mobile_parking_list";
    /** Seed times relative to the start: "-20d 09:00", "+3d 10:00", "-2h". */
    private static final Pattern RELATIVE = Pattern.compile("\"([+-]?\\d+)([dh])(?: (\\d\\d):(\\d\\d))?\"");

    private final HttpServer server;
    private final Path seedFile;
    private List<JSONObject> companies, users, locations, hosts, visitors, onSite, prebookings;
    private JSONObject prebookSettings;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private boolean verbose;

    private interface Endpoint {
        JSONObject answer(JSONObject in) throws Exception;
    }

    /** A refused request, answered in the error shape of its endpoint. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int type;

        Refusal(int type, String message) {
            super(message);
            this.type = type;
        }
    }

    private static Refusal refuse(String message) {
        return new Refusal(3, message);
    }

    private StubWebService(Path seedFile, int port) throws Exception {
        this.seedFile = seedFile;
        reset();
        endpoints.put("cloud/login", this::login);
        endpoints.put("cloud/forgetpassword", this::forgetPassword);
        endpoints.put("cloud/changepassword", this::changePassword);
        endpoints.put("cloud/getemergencylist", this::emergencyList);
        endpoints.put("cloud/getemergencydetailbyid", this::emergencyDetail);
        endpoints.put("cloud/updateemerrgencystatus", this::updateStatus);
        endpoints.put("cloud/signoutvisitor", this::signOut);
        endpoints.put("cloud/getparkinglist", this::parkingList);
        endpoints.put("api/v1/prebook/getprebook", this::getPrebook);
        endpoints.put("api/v1/prebook/saveprebook", this::savePrebook);
        endpoints.put("api/v1/visitoccasion/searchprebooklistsmobilebyuserguid", this::searchPrebook);
        endpoints.put("api/v1/visitoccasion/delete", this::deletePrebook);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0: a free one), state loaded from the seed file. */
    public static StubWebService start(int port) {
        return start(port, Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
    }

    public static StubWebService start(int port, Path seedFile) {
        try {
            return new StubWebService(seedFile, port);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start with seed " + seedFile.toAbsolutePath() + ": " + e, e);
        }
    }

    /** Loads the seed file afresh: the state is again as at the start. */
    public synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(resolveTimes(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)));
            companies = list(seed, "companies");
            users = list(seed, "users");
            locations = list(seed, "locations");
            hosts = list(seed, "hosts");
            visitors = list(seed, "visitors");
            onSite = list(seed, "onSite");
            prebookings = list(seed, "prebookings");
            prebookSettings = seed.has("prebookSettings") ? seed.getJSONObject("prebookSettings") : new JSONObject();
        } catch (Exception e) {
            throw new IllegalStateException("Bad seed " + seedFile.toAbsolutePath() + ": " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubWebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        service.verbose = true;
        System.out.println("Stand-in visitor-log web service at " + service.url() + " (Ctrl+C stops it)");
    }

    // region HTTP

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), route = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT), body;
        boolean file = route.matches("cloud/get(emergency|parking)listfile"), known = file || endpoints.containsKey(route);
        int status = 200;
        try {
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            // The files take POST too.
            if (!known || !(method.equals("POST") || file && method.equals("GET"))) {
                status = known ? 405 : 404;
                body = cloudReply(true, (known ? "Wrong method: " : "No such endpoint: ") + method + " /" + route).toString();
            } else if (file) {
                body = csv(route.contains("emergency"), query(ex.getRequestURI().getRawQuery()));
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + (route.contains("emergency") ? "Emergency" : "Parking") + "List.csv\"");
            } else {
                JSONObject in;
                try {
                    in = new JSONObject(text.isEmpty() ? "{}" : text);
                } catch (Exception e) {
                    throw new Refusal(0, "The body is not a JSON object."); // type 0: answered with HTTP 400
                }
                body = answer(route, in).toString();
            }
        } catch (Refusal r) {
            status = file || r.type == 0 ? 400 : 200;
            body = file ? r.getMessage() : (route.startsWith("cloud/") || r.type == 0 ? cloudReply(true, r.getMessage()) : prebookReply(r.type, r.getMessage())).toString();
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
            e.printStackTrace();
        }
        if (verbose) System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : file && status == 200 ? "text/csv" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A POST endpoint's answer. One request at a time. */
    private synchronized JSONObject answer(String route, JSONObject in) throws Exception {
        return endpoints.get(route).answer(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    /** Query parameters, names in lower case. */
    private static JSONObject query(String raw) throws Exception {
        JSONObject query = new JSONObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(Locale.ROOT),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    static JSONObject cloudReply(boolean error, String message) {
        return reply("isError", error, "message", message);
    }

    static JSONObject prebookReply(int type, String message) {
        return reply("ResponseType", type, "Message", message);
    }

    private static JSONObject reply(String flagKey, Object flag, String messageKey, String message) {
        try {
            return new JSONObject().put(flagKey, flag).put(messageKey, message);
        } catch (Exception e) { // JSONException is checked on Android
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region Cloud/: account

    private JSONObject login(JSONObject in) throws Exception {
        String email = text(in, "UserName"), password = in.optString("Password", "");
        if (email.isEmpty() || password.isEmpty()) throw refuse("E-mail and password are required.");
        JSONObject user = named(users, "Email", email);
        if (user == null || !user.optString("Password").equals(password)) throw refuse("The e-mail or password is incorrect.");
        JSONObject company = byId(companies, user.optInt("CompanyID")), location = byId(locations, user.optInt("LocationID"));
        JSONObject host = byId(hosts, user.optInt("HostID"));
        JSONArray commands = new JSONArray(), granted = user.optJSONArray("Permissions");
        for (int i = 0; granted != null && i < granted.length(); i++) commands.put(new JSONObject().put("RoleCommandId", granted.getString(i)));
        JSONObject data = new JSONObject().put("ID", user.optInt("ID")).put("CompanyID", user.optInt("CompanyID"))
                .put("UserName", user.optString("UserName")).put("Email", user.optString("Email"))
                .put("UniqueGUID", user.optString("UniqueGUID")).put("IsChecked", false).put("VisitorName", JSONObject.NULL)
                .put("LocationId", location == null ? 0 : location.optInt("ID"))
                .put("LocationName", value(location, "LocationName"))
                .put("CloudID", value(company, "CloudID"))
                .put("HostName", value(host, "FullName"))
                .put("HostID", host == null ? "0" : host.optString("ID")) // read with getString, then getInt
                .put("PermissionCommands", commands);
        return cloudReply(false, "Welcome, " + user.optString("UserName") + ".").put("data", data);
    }

    private JSONObject forgetPassword(JSONObject in) throws Exception {
        String email = text(in, "UserName");
        if (email.isEmpty()) throw refuse("Please enter your e-mail address.");
        JSONObject user = named(users, "Email", email);
        if (user == null) throw refuse("No user is registered with the e-mail " + email + ".");
        user.put("PasswordResetRequested", iso(new Date()));
        return cloudReply(false, "Instructions to reset your password have been sent to " + user.optString("Email") + ".");
    }

    private JSONObject changePassword(JSONObject in) throws Exception {
        JSONObject user = named(users, "Email", text(in, "UserName"));
        if (user == null) throw refuse("No user is registered with this e-mail.");
        // The app sends no OldPassword; when a caller does, it must match.
        if (in.has("OldPassword") && !user.optString("Password").equals(in.optString("OldPassword")))
            throw refuse("The old password is incorrect.");
        if (in.optString("Password", "").isEmpty()) throw refuse("The new password must not be empty.");
        user.put("Password", in.optString("Password"));
        return cloudReply(false, "Your password has been changed.");
    }

    // endregion

    // region Cloud/: people and cars on site

    private JSONObject emergencyList(JSONObject in) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject person : present(in, EMERGENCY, SIGNOUT)) rows.put(emergencyRow(person, false));
        return cloudReply(false, rows.length() == 0 ? "No one is signed in on site." : rows.length() + " on site.").put("data", rows);
    }

    private JSONObject emergencyDetail(JSONObject in) throws Exception {
        JSONObject person = byId(onSite, in.optInt("ID"));
        if (person == null || person.optInt("CompanyID") != in.optInt("CompanyID"))
            throw refuse("No one with ID " + in.opt("ID") + " in this company.");
        return cloudReply(false, "").put("data", emergencyRow(person, true));
    }

    private JSONObject updateStatus(JSONObject in) throws Exception {
        JSONObject person = byId(onSite, in.optInt("ID"));
        if (person == null || person.optBoolean("SignedOut") || person.optInt("CompanyID") != in.optInt("CompanyID"))
            throw refuse("No one with ID " + in.opt("ID") + " is on site.");
        boolean checked = truth(in.opt("IsChecked"));
        person.put("IsChecked", checked);
        history(person, (checked ? "Checked by " : "Check removed by ") + (text(in, "UserName").isEmpty() ? "an unknown user" : text(in, "UserName")));
        return cloudReply(false, nameOf(person) + (checked ? " is checked." : " is not checked."));
    }

    private JSONObject signOut(JSONObject in) throws Exception {
        JSONObject person = byId(onSite, in.optInt("ID"));
        if (person == null || person.optBoolean("SignedOut")) throw refuse("No one with ID " + in.opt("ID") + " is on site.");
        person.put("SignedOut", true);
        history(person, "Signed out");
        return cloudReply(false, nameOf(person) + " has been signed out.");
    }

    private JSONObject parkingList(JSONObject in) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject person : present(in, PARKING)) if (!text(person, "Car").isEmpty()) rows.put(parkingRow(person));
        return cloudReply(false, rows.length() == 0 ? "No cars are parked on site." : rows.length() + " cars on site.").put("data", rows);
    }

    /** The people on site a list request names: CompanyID, LocationId (0: all), sourcecomputername. */
    private List<JSONObject> present(JSONObject in, String... permissions) {
        int company = in.optInt("CompanyID"), location = in.optInt("LocationId");
        JSONObject user = caller(text(in, "UserUniqueID"), company, permissions);
        if (company == 0 && user != null) company = user.optInt("CompanyID");
        String source = text(in, "sourcecomputername");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject person : of(onSite, company))
            if (!person.optBoolean("SignedOut") && (location == 0 || person.optInt("LocationID") == location)
                    && (source.isEmpty() || source.equalsIgnoreCase(text(person, "Source")))) found.add(person);
        return found;
    }

    /** A row of the emergency list, or with contacts and history its detail (EmergencyList keys). Staff: VisitorName null. */
    private JSONObject emergencyRow(JSONObject person, boolean detail) throws Exception {
        JSONObject visitor = byId(visitors, person.optInt("VisitorID")), host = byId(hosts, person.optInt("HostID"));
        JSONObject location = byId(locations, person.optInt("LocationID"));
        JSONObject row = new JSONObject().put("ID", person.optInt("ID"))
                .put("VisitorName", value(visitor, "VisitorFullName")).put("HostName", value(host, "FullName"))
                .put("company", visitor == null ? value(byId(companies, person.optInt("CompanyID")), "Name") : value(visitor, "Company"))
                .put("location", value(location, "LocationName")).put("sourcecomputername", value(person, "Source"))
                .put("Status", person.optBoolean("IsChecked"));
        if (!detail) return row;
        JSONArray lines = new JSONArray(), history = person.optJSONArray("History");
        for (int i = 0; history != null && i < history.length(); i++)
            lines.put(new JSONObject().put("LogText", value(history.getJSONObject(i), "LogText"))
                    .put("TimeStamp", shown(text(history.getJSONObject(i), "TimeStamp"))));
        return row.put("IsChecked", person.optBoolean("IsChecked")).put("VisitorEmail", value(visitor, "Email"))
                .put("VisitorMobile", value(visitor, "Cellphone")).put("VisitorLandlineNumber", value(visitor, "Phone"))
                .put("HostEmail", value(host, "Email")).put("HostMobile", value(host, "Mobile"))
                .put("HostLandlineNumber", value(host, "Landline")).put("HistoryList", lines);
    }

    /** A row of the parking list (ParkingList keys): a visitor's car, or a staff member's. */
    private JSONObject parkingRow(JSONObject person) throws Exception {
        JSONObject row = emergencyRow(person, false);
        boolean staff = text(row, "VisitorName").isEmpty();
        return new JSONObject().put("VisitorFullName", row.get("VisitorName")).put("HostName", row.get("HostName"))
                .put("Company", row.get("company")).put("VisitorCarRegistrationNo", staff ? JSONObject.NULL : value(person, "Car"))
                .put("HostCarRegistrationNo", staff ? value(person, "Car") : JSONObject.NULL);
    }

    /** The emergency or parking list as CSV, for the list request a file URL's query names. */
    private String csv(boolean emergency, JSONObject query) throws Exception {
        StringBuilder csv = new StringBuilder(emergency ? "ID,Name,Type,Company,Host,Location,Source,Status,Mobile,Landline,E-mail\r\n"
                : "Registration no,Name,Type,Company,Host\r\n");
        for (JSONObject person : present(fileRequest(query), emergency ? new String[]{EMERGENCY, SIGNOUT} : new String[]{PARKING})) {
            if (!emergency && text(person, "Car").isEmpty()) continue;
            JSONObject row = emergencyRow(person, true);
            boolean staff = text(row, "VisitorName").isEmpty();
            String who = staff ? "Host" : "Visitor";
            String[] cells = {emergency ? text(row, "ID") : text(person, "Car"), text(row, who + "Name"), staff ? "Staff" : "Visitor",
                    text(row, "company"), staff ? "" : text(row, "HostName"), text(row, "location"), text(row, "sourcecomputername"),
                    row.optBoolean("Status") ? "Checked" : "Not checked", text(row, who + "Mobile"), text(row, who + "LandlineNumber"),
                    text(row, who + "Email")};
            for (int i = 0; i < (emergency ? cells.length : 5); i++) // quoted when holding a comma, quote or line break
                csv.append(i == 0 ? "" : ",").append(cells[i].matches("(?s).*[,\"\r\n].*") ? '"' + cells[i].replace("\"", "\"\"") + '"' : cells[i]);
            csv.append("\r\n");
        }
        return csv.toString();
    }

    /** The list request a file URL's query names. */
    private JSONObject fileRequest(JSONObject query) throws Exception {
        if (text(query, "companyid").isEmpty() && text(query, "useruniqueid").isEmpty()) throw refuse("CompanyID or UserUniqueID is required.");
        return new JSONObject().put("CompanyID", query.optInt("companyid")).put("LocationId", query.optInt("locationid"))
                .put("UserUniqueID", text(query, "useruniqueid")).put("sourcecomputername", text(query, "sourcecomputername"));
    }

    private void history(JSONObject person, String text) throws Exception {
        if (person.optJSONArray("History") == null) person.put("History", new JSONArray());
        person.getJSONArray("History").put(new JSONObject().put("LogText", text).put("TimeStamp", iso(new Date())));
    }

    private String nameOf(JSONObject person) {
        JSONObject visitor = byId(visitors, person.optInt("VisitorID"));
        return visitor != null ? text(visitor, "VisitorFullName") : text(byId(hosts, person.optInt("HostID")), "FullName");
    }

    // endregion

    // region api/v1/: pre-booking

    private JSONObject getPrebook(JSONObject in) throws Exception {
        JSONObject company = companyByCloud(in);
        int companyId = company.optInt("ID");
        caller(text(in, "UserUniqueGuid"), companyId, PREBOOK);
        JSONObject settings = prebookSettings.optJSONObject(String.valueOf(companyId));
        if (settings == null) throw refuse("Pre-booking is not set up for " + text(company, "Name") + ".");
        JSONArray locationRows = new JSONArray(), hostRows = new JSONArray(), visitorRows = new JSONArray();
        for (JSONObject location : of(locations, companyId))
            locationRows.put(new JSONObject().put("ID", location.optInt("ID")).put("LocationName", value(location, "LocationName"))
                    .put("IsDefault", location.optBoolean("IsDefault")));
        for (JSONObject host : of(hosts, companyId))
            hostRows.put(new JSONObject().put("ID", host.optInt("ID")).put("FullName", value(host, "FullName")).put("Email", value(host, "Email")));
        for (JSONObject visitor : of(visitors, companyId)) {
            int occasion = 0; // the visitor's latest pre-booking
            for (JSONObject booking : prebookings)
                if (booking.optInt("VisitorID") == visitor.optInt("ID")) occasion = Math.max(occasion, booking.optInt("ID"));
            JSONObject row = new JSONObject().put("VisitorID", visitor.optInt("ID"));
            for (String key : new String[]{"VisitorFullName", "Company", "Email", "Phone", "Cellphone", "Department", "Location",
                    "VisitorIDNumber", "VisitorCitizenship", "VisitorCarRegistrationNo", "Description"}) row.put(key, value(visitor, key));
            visitorRows.put(row.put("HostName", value(byId(hosts, visitor.optInt("HostID")), "FullName"))
                    .put("LocationID", visitor.optInt("LocationID")).put("VisitOccassionID", occasion));
        }
        return prebookReply(0, "").put("data", new JSONObject().put("Locations", locationRows).put("Hosts", hostRows)
                .put("Visitors", visitorRows).put("PrebookModel", new JSONObject(settings.toString())));
    }

    private JSONObject savePrebook(JSONObject in) throws Exception {
        int companyId = companyByCloud(in).optInt("ID"), occasionId = in.optInt("VisitorOcassionId");
        JSONObject booking = occasionId == 0 ? null : byId(prebookings, occasionId);
        if (occasionId != 0 && (booking == null || booking.optInt("CompanyID") != companyId))
            throw refuse("Pre-booking " + occasionId + " does not exist.");
        // Everything is checked before anything changes.
        String visitorName = text(in, "NewVisitorName"), hostName = text(in, "NewHostName"), locationName = text(in, "location");
        JSONObject visitor = byId(visitors, in.optInt("VisitorID"));
        if (visitor != null && visitor.optInt("CompanyID") != companyId) throw new Refusal(1, "Unknown visitor " + in.opt("VisitorID") + ".");
        if (visitor != null && !visitorName.isEmpty() && !visitorName.equalsIgnoreCase(text(visitor, "VisitorFullName")))
            visitor = null; // picked from the list, then retyped: the typed name counts
        if (visitor == null && visitorName.isEmpty()) throw new Refusal(1, "The visitor is missing.");
        if (visitor == null) {
            visitor = named(of(visitors, companyId), "VisitorFullName", visitorName);
            String company = text(in, "NewVisitorCompany");
            if (visitor != null && !company.isEmpty() && !company.equalsIgnoreCase(text(visitor, "Company"))) visitor = null; // another person
        }
        JSONObject host = byId(hosts, in.optInt("HostID"));
        if (in.optInt("HostID") != 0 && (host == null || host.optInt("CompanyID") != companyId))
            throw new Refusal(2, "Unknown host " + in.opt("HostID") + ".");
        if (host == null && hostName.isEmpty()) throw new Refusal(2, "The host is missing.");
        if (host == null) host = named(of(hosts, companyId), "FullName", hostName);
        JSONObject location = byId(locations, in.optInt("LocationID"));
        if (in.optInt("LocationID") != 0 && (location == null || location.optInt("CompanyID") != companyId))
            throw refuse("Unknown location " + in.opt("LocationID") + ".");
        if (location == null) location = locationName.isEmpty() ? named(of(locations, companyId), "IsDefault", "true")
                : named(of(locations, companyId), "LocationName", locationName);
        if (location == null && locationName.isEmpty()) throw refuse("The location is missing.");
        Date from = parse(text(in, "PrebookedTime"), ISO);
        if (from == null) throw refuse("The pre-booked time is missing or not yyyy-MM-ddTHH:mm:ss.");
        Date to = text(in, "VisitorValidToTime").isEmpty() ? day(from, true) : parse(text(in, "VisitorValidToTime"), ISO);
        if (to == null) throw refuse("The valid-to time is not yyyy-MM-ddTHH:mm:ss.");
        if (to.before(from)) throw refuse("The valid-to time is before the pre-booked time.");

        if (visitor == null) visitor = add(visitors, new JSONObject().put("CompanyID", companyId).put("VisitorFullName", visitorName));
        String[] fields = {"NewVisitorCompany", "Company", "NewVisitorEmail", "Email", "NewVisitorPhone", "Phone",
                "NewVisitorCellphone", "Cellphone", "NewDepartment", "Department", "NewVisitorLocation", "Location",
                "NewVisitorDescription", "Description", "NewVisitorIDNumber", "VisitorIDNumber",
                "NewVisitorCitizenShip", "VisitorCitizenship", "NewVisitorCarRegistrationNo", "VisitorCarRegistrationNo"};
        for (int i = 0; i < fields.length; i += 2) if (!text(in, fields[i]).isEmpty()) visitor.put(fields[i + 1], text(in, fields[i]));
        if (host == null) host = add(hosts, new JSONObject().put("CompanyID", companyId).put("FullName", hostName).put("Email", value(in, "NewHostEmail")));
        if (location == null) location = add(locations, new JSONObject().put("CompanyID", companyId).put("LocationName", locationName));
        visitor.put("HostID", host.optInt("ID")).put("LocationID", location.optInt("ID"));
        if (booking == null) booking = add(prebookings, new JSONObject().put("CompanyID", companyId).put("GroupName", ""));
        booking.put("VisitorID", visitor.optInt("ID")).put("HostID", host.optInt("ID")).put("LocationID", location.optInt("ID"))
                .put("PrebookedTime", iso(from)).put("VisitorValidToTime", iso(to))
                .put("UDFValues", in.has("UDFValues") ? in.get("UDFValues") : new JSONObject())
                .put("AccessGroupVisitorId", value(in, "accessgroupvisitorid")).put("AccessGroupVisitorName", value(in, "accessgroupvisitorname"))
                .put("HideAtPrebookScreenWeb", truth(in.opt("HideAtPrebookScreenWeb"))).put("BookedBy", value(in, "BookedBy"))
                .put("CreatedBy", in.has("CreatedBy") ? in.get("CreatedBy") : JSONObject.NULL).put("SourceType", in.optInt("SourceType"));
        return prebookReply(0, text(visitor, "VisitorFullName") + " is pre-booked for " + shown(iso(from)) + ".")
                .put("VisitorOcassionId", booking.optInt("ID"));
    }

    private JSONObject searchPrebook(JSONObject in) throws Exception {
        int companyId = companyByCloud(in).optInt("ID");
        caller(text(in, "UniqueGUID"), companyId, PREBOOK);
        boolean hidePast = truth(in.opt("DonotShowPastPrebooked"));
        String wantedDay = text(in, "SearchPrebookedTime");
        Date day = null, now = new Date();
        for (String format : new String[]{DAY, "yyyy-MM-dd", SHOWN, "dd MMM yyyy"}) if (day == null) day = parse(wantedDay, format);
        if (day == null && !wantedDay.isEmpty()) throw refuse("The date " + wantedDay + " is not MM-dd-yyyy.");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject booking : of(prebookings, companyId)) {
            Date from = parse(text(booking, "PrebookedTime"), ISO), to = parse(text(booking, "VisitorValidToTime"), ISO);
            if (from == null || to == null || hidePast && to.before(now)
                    || day != null && (day(day, true).before(from) || to.before(day(day, false)))) continue;
            JSONObject row = prebookRow(booking);
            if (contains(row.getJSONObject("Visitor"), "Fullname", in, "SearchVisitorName")
                    && contains(row.getJSONObject("Location"), "LocationName", in, "SearchLocationName")
                    && contains(row.getJSONObject("Visitor"), "Company", in, "SearchCompanyName")
                    && contains(row.getJSONObject("Host"), "Fullname", in, "SearchHostName")
                    && contains(row, "GroupName", in, "SearchGroupName")) found.add(booking);
        }
        found.sort((a, b) -> text(a, "PrebookedTime").compareTo(text(b, "PrebookedTime")));
        JSONArray rows = new JSONArray();
        for (JSONObject booking : found) rows.put(prebookRow(booking));
        return prebookReply(0, rows.length() == 0 ? "No pre-bookings found." : "").put("data", rows);
    }

    /** One pre-booking as PreBookingListFragment.ParseJson reads it (PrebookList keys). */
    private JSONObject prebookRow(JSONObject booking) throws Exception {
        JSONObject visitor = byId(visitors, booking.optInt("VisitorID"));
        JSONObject host = byId(hosts, booking.optInt("HostID")), location = byId(locations, booking.optInt("LocationID"));
        // The visitor's ID and CompanyID are read with getString: sent as text.
        JSONObject visitorRow = new JSONObject().put("ID", String.valueOf(booking.optInt("VisitorID")))
                .put("CompanyID", String.valueOf(booking.optInt("CompanyID")));
        String[] keys = {"Fullname", "VisitorFullName", "Company", "Company", "Email", "Email", "Phone", "Phone", "Cellphone", "Cellphone",
                "Department", "Department", "Location", "Location", "Description", "Description", "VisitorIdNumber", "VisitorIDNumber",
                "Citizenship", "VisitorCitizenship", "CarRegistrationNo", "VisitorCarRegistrationNo"};
        for (int i = 0; i < keys.length; i += 2) visitorRow.put(keys[i], value(visitor, keys[i + 1]));
        return new JSONObject().put("ID", booking.optInt("ID"))
                .put("StartTime", shown(text(booking, "PrebookedTime"))).put("ValidToTime", shown(text(booking, "VisitorValidToTime")))
                .put("GroupName", value(booking, "GroupName")).put("Visitor", visitorRow)
                .put("Host", new JSONObject().put("ID", booking.optInt("HostID")).put("Fullname", value(host, "FullName")))
                .put("Location", new JSONObject().put("ID", booking.optInt("LocationID")).put("LocationName", value(location, "LocationName")));
    }

    private JSONObject deletePrebook(JSONObject in) throws Exception {
        int companyId = in.has("CompanyId") ? in.optInt("CompanyId") : in.optInt("CompanyID"), removed = 0;
        for (String id : String.valueOf(in.opt("ID")).split(",")) {
            JSONObject booking = id.trim().matches("\\d+") ? byId(prebookings, Integer.parseInt(id.trim())) : null;
            if (booking != null && booking.optInt("CompanyID") == companyId && prebookings.remove(booking)) removed++;
        }
        if (removed == 0) throw refuse("No pre-booking with ID " + in.opt("ID") + " in this company.");
        return prebookReply(0, removed + (removed == 1 ? " pre-booking was" : " pre-bookings were") + " deleted.");
    }

    private static boolean contains(JSONObject row, String key, JSONObject in, String term) {
        return text(row, key).toLowerCase(Locale.ROOT).contains(text(in, term).toLowerCase(Locale.ROOT));
    }

    private JSONObject companyByCloud(JSONObject in) {
        JSONObject company = named(companies, "CloudID", text(in, "CloudID"));
        if (company == null) throw refuse("Unknown CloudID " + in.opt("CloudID") + ".");
        return company;
    }

    // endregion

    // region State

    /**
     * The user a request names by GUID, of the company and with one of the permissions. No GUID:
     * no check (null). An unknown GUID, another company or no permission is refused.
     */
    private JSONObject caller(String guid, int companyId, String... permissions) {
        if (guid.isEmpty()) return null;
        for (JSONObject user : users) {
            if (!text(user, "UniqueGUID").equalsIgnoreCase(guid)) continue;
            if (companyId != 0 && user.optInt("CompanyID") != companyId) throw refuse("This user belongs to another company.");
            JSONArray granted = user.optJSONArray("Permissions");
            for (int i = 0; granted != null && i < granted.length(); i++)
                for (String permission : permissions) if (permission.equals(granted.optString(i))) return user;
            throw refuse("You have no permission for this.");
        }
        throw refuse("Unknown user. Please log in again.");
    }

    /** The first record whose field equals name, ignoring case; null for an empty name. */
    private static JSONObject named(List<JSONObject> records, String key, String name) {
        for (JSONObject record : records) if (!name.isEmpty() && text(record, key).equalsIgnoreCase(name)) return record;
        return null;
    }

    private static JSONObject byId(List<JSONObject> records, int id) {
        for (JSONObject record : records) if (id != 0 && record.optInt("ID") == id) return record;
        return null;
    }

    private static List<JSONObject> of(List<JSONObject> records, int companyId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records) if (record.optInt("CompanyID") == companyId) found.add(record);
        return found;
    }

    /** Adds a record under the next free ID of its collection. */
    private static JSONObject add(List<JSONObject> records, JSONObject record) throws Exception {
        int id = 0;
        for (JSONObject known : records) id = Math.max(id, known.optInt("ID"));
        records.add(record.put("ID", id + 1));
        return record;
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws Exception {
        List<JSONObject> records = new ArrayList<>();
        JSONArray array = seed.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) records.add(array.getJSONObject(i));
        return records;
    }

    /** A field as text, "" when the record or field is absent or JSON null. */
    static String text(JSONObject record, String key) {
        Object value = record == null ? null : record.opt(key);
        return value == null || JSONObject.NULL.equals(value) ? "" : String.valueOf(value).trim();
    }

    /** A field for an answer: JSON null when empty. The app maps null to "", but needs every key present. */
    static Object value(JSONObject record, String key) {
        return text(record, key).isEmpty() ? JSONObject.NULL : text(record, key);
    }

    /** true, 1, "1", "true", "yes". */
    static boolean truth(Object value) {
        if (value instanceof Boolean || value instanceof Number) return !String.valueOf(value).matches("false|0|0\\.0");
        return value != null && String.valueOf(value).matches("(?i)1|true|yes");
    }

    // endregion

    // region Time

    /** The seed text with its relative times made ISO times, counted from now. */
    private static String resolveTimes(String seed) {
        Matcher m = RELATIVE.matcher(seed);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.SECOND, 0);
            time.add(m.group(2).equals("d") ? Calendar.DATE : Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1).replace("+", "")));
            if (m.group(3) != null) {
                time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                time.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
            }
            m.appendReplacement(out, '"' + iso(time.getTime()) + '"');
        }
        return m.appendTail(out).toString();
    }

    static String iso(Date date) {
        return new SimpleDateFormat(ISO, Locale.US).format(date);
    }

    /** An ISO time in the app's display format; other text unchanged. */
    static String shown(String isoTime) {
        Date date = parse(isoTime, ISO);
        return date == null ? isoTime : new SimpleDateFormat(SHOWN, Locale.US).format(date);
    }

    static Date parse(String text, String format) {
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
        parser.setLenient(false);
        try {
            return text.isEmpty() ? null : parser.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The first (end: the last) second of the date's day. */
    private static Date day(Date date, boolean end) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        day.set(Calendar.MINUTE, end ? 59 : 0);
        day.set(Calendar.SECOND, end ? 59 : 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    // endregion
}
