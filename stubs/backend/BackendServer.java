/*
 * Stand-in for the app's REST backend (Constants.API.BASE_URL), which cannot be reached.
 * A small in-memory server on the JDK's com.sun.net.httpserver, written from
 * ../shared/backend-contract.md and the app's callers: it serves every endpoint the app
 * calls under /api/ (routed case-insensitively) and computes each answer from the requests
 * it has had. State lives in memory and starts with roles, notification groups and types,
 * an app version code and one Admin user (ADMIN_EMAIL / ADMIN_PASSWORD).
 * Run on its own: java backend.BackendServer [port]  (prints the base URL).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    public static final String ADMIN_EMAIL = "admin@sih.local";
    public static final String ADMIN_PASSWORD = "admin123";
    /** Matches android:versionCode in the app's manifest. */
    static final int APP_VERSION_CODE = 1;
    /**
     * StatisticsFragment shows registercount - 3530 as the Cisco register clicks, so the
     * counter starts at that baseline and each GET clickRegister adds one.
     */
    static final int REGISTER_COUNT_BASE = 3530;

    /** String fields of the app's UserDTO that the server keeps and sends back by name. */
    static final String[] USER_STRING_FIELDS = {"user_first_name", "user_middle_name", "user_last_name",
            "user_email_id", "user_gender", "user_dob", "user_contact_no", "user_country", "user_address",
            "user_state", "user_city", "user_zipcode", "user_ministry_id", "user_team_id",
            "is_user_self_enrolled", "user_college_id", "user_facebook_id", "user_facebook_email_id",
            "user_twitter_id", "user_twitter_email_id", "user_devicemodel", "user_osversion", "user_fcm_id",
            "user_created_at", "user_modified_at", "user_college_name", "user_everified"};
    /** Fields a client may set through registerUser / updateProfile. */
    static final String[] PROFILE_FIELDS = {"user_first_name", "user_last_name", "user_contact_no",
            "user_college_name", "user_gender", "user_state", "user_country", "user_city",
            "user_devicemodel", "user_osversion"};
    static final String[] DENSITIES = {"hdpi", "xhdpi", "xxhdpi"};
    static final String[] ORGANIZER_IMAGES = {"organizers.png", "partners.png", "comm_partners.png", "welcomeorganizers.png"};

    static class User {
        int id, roleId;
        String password;
        double latitude, longitude;
        boolean backVerified;
        final Map<String, String> fields = new HashMap<>();
    }

    static class Notification {
        int id, typeId;
        String groupId;
        int targetUserId; // 0 = every member of groupId; else one user (query reply)
        String title, description, icon, link, data, imageUrl;
        long created, eventTime;
        final String[] confirmations = new String[5];
        final Set<Integer> readBy = new HashSet<>();
        final Map<Integer, String> confirmReplies = new HashMap<>();
    }

    static class Query {
        String token, subject, content, email;
        int userId;
        double latitude, longitude;
        long created;
    }

    record Upload(byte[] bytes, String fileName, String contentType) {
    }

    /** Thrown to end a request with an app-level error. */
    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, String> roles = new LinkedHashMap<>();
    private final Map<Integer, String> types = new LinkedHashMap<>();
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> passwordResets = new HashSet<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final Map<String, Query> queries = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, byte[]> placeholderImages = new HashMap<>();
    private final Set<String> fcmTokens = new LinkedHashSet<>();
    private int nextUserId = 1;
    private int nextNotificationId = 1;
    private int registerCount = REGISTER_COUNT_BASE;

    private HttpServer server;
    private ExecutorService executor;
    /** Set by tests: updateUserFCMToken then answers {"done": false}, as a server that did not keep the token. */
    public volatile boolean fcmTokenNotDone;

    private BackendServer() {
        // Group id = role id; 1 "All" is the broadcast group. 3, 5, 7, 8, 9, 11, 12 are built into the app.
        int[] roleIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12};
        String[] roleNames = {"All", "Admin", "Student", "Guest", "College SPOC's", "Student-2017", "Mentor",
                "Evaluator", "Ministry", "Hackathon Coordinators", "Private Organization"};
        for (int i = 0; i < roleIds.length; i++) {
            roles.put(roleIds[i], roleNames[i]);
        }
        String[] typeTitles = {"INFO", "EVENT", "CONFIRMATION", "TRAINING", "FORMS", "FORUM"};
        for (int i = 0; i < typeTitles.length; i++) {
            types.put(i + 1, typeTitles[i]);
        }
        User admin = new User();
        admin.id = nextUserId++;
        admin.roleId = 2;
        admin.password = ADMIN_PASSWORD;
        admin.backVerified = true;
        admin.fields.put("user_email_id", ADMIN_EMAIL);
        admin.fields.put("user_first_name", "SIH");
        admin.fields.put("user_last_name", "Admin");
        admin.fields.put("user_country", "India");
        admin.fields.put("user_everified", "TRUE");
        admin.fields.put("is_user_self_enrolled", "FALSE");
        admin.fields.put("user_created_at", String.valueOf(System.currentTimeMillis()));
        addUser(admin);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println(backend.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (!lower.startsWith("/api/")) {
                sendJson(exchange, 404, failure(404, "Not found"));
                return;
            }
            String route = lower.substring(5);
            while (route.endsWith("/")) {
                route = route.substring(0, route.length() - 1);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                if (route.startsWith("notification/images/")) {
                    serveImage(exchange, route.substring("notification/images/".length()));
                } else if (route.equals("metadata/clickregister")) {
                    sendJson(exchange, 200, clickRegister());
                } else if (route.equals("notification/pushnotification") && isMultipart(exchange)) {
                    pushMultipart(exchange, body);
                } else {
                    sendJson(exchange, 200, route(route, body));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, failure(500, String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    /** JSON endpoints: app-level errors come back as 2xx {"status","errorMessage"} (contract A.4). */
    private JsonObject route(String route, byte[] body) {
        try {
            JsonObject in = parseBody(body);
            switch (route) {
                case "authentication/userlogin": return userLogin(in);
                case "registration/registeruser": return registerUser(in);
                case "metadata/getuserroles": return data(rolesJson());
                case "metadata/getallmetadata": return getAllMetadata();
                case "metadata/getappversioncode": return getAppVersionCode();
                case "notification/updateuserfcmtoken": return updateUserFCMToken(in);
                case "authentication/forgotpassword":
                case "authentication/validateemailotp": return issueOtp(in);
                case "authentication/verifyotp": return verifyOtp(in);
                case "authentication/updatepassword": return updatePassword(in);
                case "profile/getprofile": return getProfile(in);
                case "profile/updateprofile": return updateProfile(in);
                case "notification/updateconfirmstatus": return updateConfirmStatus(in);
                case "notification/updatereadstatus": return updateReadStatus(in);
                case "notification/pushnotification": return data(pushNotification(in, null));
                case "notification/getallnotifications": return getAllNotifications(in);
                case "askqueries/askqueries": return askQueries(in);
                case "askqueries/pushaskquerynotification": return pushAskQueryNotification(in);
                case "metadata/getstatistics": return getStatistics();
                default: return error(404, "Unknown endpoint: " + route);
            }
        } catch (ApiError e) {
            return error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(500, "Server error: " + e.getMessage());
        }
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static boolean isMultipart(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data");
    }

    private static JsonObject parseBody(byte[] body) throws ApiError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            JsonElement element = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new ApiError(400, "Request body is not a JSON object");
    }

    /** Builds a JSON object from key/value pairs: numbers, booleans, strings or JSON elements. */
    private static JsonObject obj(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            out.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                    ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return out;
    }

    private static JsonObject data(JsonElement value) {
        return obj("data", value);
    }

    private static JsonObject error(int status, String message) {
        return obj("status", status, "errorMessage", message);
    }

    /** Non-2xx body read by the multipart push and clickRegister callers. */
    private static JsonObject failure(int status, String message) {
        return obj("status", status, "message", message);
    }

    // ------------------------------------------------------------------ request values

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number sent as JSON number or as text ("5", "1700000000000"); fallback when absent or not a number. */
    private static double dbl(JsonObject in, String key, double fallback) {
        try {
            return Double.parseDouble(str(in, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long num(JsonObject in, String key, long fallback) {
        return (long) dbl(in, key, fallback);
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private User userByEmail(JsonObject in, int status) throws ApiError {
        User user = usersByEmail.get(key(str(in, "user_email_id")));
        if (user == null) {
            throw new ApiError(status, "Email-ID does not exist, please register yourself");
        }
        return user;
    }

    private void addUser(User user) {
        usersByEmail.put(key(user.fields.get("user_email_id")), user);
        usersById.put(user.id, user);
    }

    private void noteFcmToken(User user, String token) {
        if (token != null && !token.trim().isEmpty() && !token.equals("null")) {
            fcmTokens.add(token);
            if (user != null) {
                user.fields.put("user_fcm_id", token);
            }
        }
    }

    private JsonObject userJson(User user) {
        JsonObject out = obj("user_id", user.id, "user_role_id", user.roleId);
        for (String field : USER_STRING_FIELDS) {
            String value = user.fields.get(field);
            out.addProperty(field, value == null ? "" : value);
        }
        out.addProperty("user_role_title", roles.getOrDefault(user.roleId, ""));
        out.addProperty("user_latitude", user.latitude);
        out.addProperty("user_longitude", user.longitude);
        out.addProperty("user_backverified", user.backVerified);
        return out;
    }

    // ------------------------------------------------------------------ users

    private JsonObject userLogin(JsonObject in) throws ApiError {
        User user = userByEmail(in, 401);
        if (!user.password.equals(str(in, "password"))) {
            throw new ApiError(409, "Authentication failed, invalid credentials");
        }
        noteFcmToken(user, str(in, "user_fcm_id"));
        return data(userJson(user));
    }

    private JsonObject registerUser(JsonObject in) throws ApiError {
        String email = str(in, "user_email_id").trim();
        String password = str(in, "user_password");
        if (email.isEmpty() || password.isEmpty()) {
            throw new ApiError(400, "Email id and password are required");
        }
        if (usersByEmail.containsKey(key(email))) {
            throw new ApiError(409, "Email id already exists");
        }
        int roleId = (int) num(in, "user_role_id", -1);
        if (!roles.containsKey(roleId)) {
            throw new ApiError(400, "Unknown user role " + str(in, "user_role_id"));
        }
        User user = new User();
        user.id = nextUserId++;
        user.roleId = roleId;
        user.password = password;
        user.fields.put("user_email_id", email);
        user.fields.put("user_everified", "FALSE");
        user.fields.put("is_user_self_enrolled", "TRUE");
        String created = str(in, "user_created_date");
        user.fields.put("user_created_at", created.isEmpty() ? String.valueOf(System.currentTimeMillis()) : created);
        applyProfile(user, in);
        addUser(user);
        return data(obj("user_id", user.id, "user_role_id", user.roleId));
    }

    private void applyProfile(User user, JsonObject in) {
        for (String field : PROFILE_FIELDS) {
            if (in.has(field)) {
                user.fields.put(field, str(in, field));
            }
        }
        if (in.has("user_college_name")) {
            user.fields.put("user_college_id", str(in, "user_college_name"));
        }
        if (in.has("user_latitude")) {
            user.latitude = dbl(in, "user_latitude", 0);
        }
        if (in.has("user_longitude")) {
            user.longitude = dbl(in, "user_longitude", 0);
        }
        noteFcmToken(user, str(in, "user_fcm_id"));
    }

    private JsonObject getProfile(JsonObject in) throws ApiError {
        return data(userJson(userByEmail(in, 404)));
    }

    private JsonObject updateProfile(JsonObject in) throws ApiError {
        User user = usersById.get((int) num(in, "user_id", -1));
        if (user == null) {
            user = usersByEmail.get(key(str(in, "user_email_id")));
        }
        if (user == null) {
            throw new ApiError(401, "Unknown user");
        }
        if (in.has("user_role_id")) {
            int roleId = (int) num(in, "user_role_id", -1);
            if (!roles.containsKey(roleId)) {
                throw new ApiError(400, "Unknown user role " + str(in, "user_role_id"));
            }
            user.roleId = roleId;
        }
        applyProfile(user, in);
        user.fields.put("user_modified_at", String.valueOf(System.currentTimeMillis()));
        return data(userJson(user));
    }

    private JsonObject updateUserFCMToken(JsonObject in) throws ApiError {
        String token = str(in, "user_fcm_id");
        User user = usersById.get((int) num(in, "user_id", -1));
        if (user != null && !token.trim().isEmpty()) {
            // A refreshed token replaces the one this user's app instance had.
            fcmTokens.remove(user.fields.get("user_fcm_id"));
        }
        noteFcmToken(user, token);
        if (user == null) {
            // No "done" key: the app neither resends nor loops on an unknown user.
            throw new ApiError(401, "Unknown user");
        }
        return obj("done", !fcmTokenNotDone);
    }

    private JsonObject issueOtp(JsonObject in) throws ApiError {
        User user = userByEmail(in, 404);
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(key(user.fields.get("user_email_id")), otp);
        // The code goes to the user's mailbox (here: printed and kept for mailedOtp), never back to the app.
        System.out.println("OTP mail to " + user.fields.get("user_email_id") + ": " + otp);
        return data(obj("user_id", user.id, "user_email_id", user.fields.get("user_email_id")));
    }

    /** The last code mailed to this address, as the user reads it in the mailbox. */
    public String mailedOtp(String email) {
        return otps.get(key(email));
    }

    private JsonObject verifyOtp(JsonObject in) throws ApiError {
        String email = key(str(in, "user_email_id"));
        User user = usersByEmail.get(email);
        String otp = otps.get(email);
        if (user == null || otp == null || !otp.equals(str(in, "user_otp").trim())) {
            throw new ApiError(409, "Invalid OTP, please try again");
        }
        otps.remove(email);
        passwordResets.add(email);
        user.fields.put("user_everified", "TRUE");
        return data(obj("user_id", user.id, "user_email_id", user.fields.get("user_email_id"), "user_everified", "TRUE"));
    }

    private JsonObject updatePassword(JsonObject in) throws ApiError {
        User user = userByEmail(in, 400);
        long userId = num(in, "user_id", user.id);
        String password = str(in, "user_password");
        if (userId != user.id || password.isEmpty()) {
            throw new ApiError(400, "Email id and user id do not match");
        }
        if (!passwordResets.remove(key(user.fields.get("user_email_id")))) {
            throw new ApiError(400, "Verify the OTP sent to this email first");
        }
        user.password = password;
        return data(obj("password_updated", "SUCCESS"));
    }

    // ------------------------------------------------------------------ metadata

    private JsonArray rolesJson() {
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, String> role : roles.entrySet()) {
            out.add(obj("user_role_id", role.getKey(), "role_name", role.getValue(),
                    "role_description", role.getValue(), "role_privileges", role.getKey() == 2 ? "ALL" : ""));
        }
        return out;
    }

    private JsonObject getAllMetadata() {
        JsonObject out = new JsonObject();
        out.addProperty("appVersionCode", APP_VERSION_CODE);
        JsonArray typeArray = new JsonArray();
        for (Map.Entry<Integer, String> type : types.entrySet()) {
            typeArray.add(obj("notification_type_id", type.getKey(), "notification_type_title", type.getValue(),
                    "notification_type_description", type.getValue() + " notifications"));
        }
        out.add("notification_types", typeArray);
        JsonArray groupArray = new JsonArray();
        for (Map.Entry<Integer, String> role : roles.entrySet()) {
            groupArray.add(obj("notification_group_id", role.getKey(), "notification_group_title", role.getValue(),
                    "notification_group_description", role.getKey() == 1 ? "Every user" : "Users with role " + role.getValue()));
        }
        out.add("notification_groups", groupArray);
        out.add("user_roles", rolesJson());
        return data(out);
    }

    private JsonObject getAppVersionCode() {
        return data(obj("appVersionCode", APP_VERSION_CODE));
    }

    private JsonObject clickRegister() {
        registerCount++;
        return data(obj("registercount", registerCount));
    }

    private JsonObject getStatistics() {
        Map<Integer, Integer> byRole = new HashMap<>();
        for (User user : usersById.values()) {
            byRole.merge(user.roleId, 1, Integer::sum);
        }
        JsonObject out = new JsonObject();
        out.addProperty("studentcount", byRole.getOrDefault(3, 0));
        out.addProperty("mentorcount", byRole.getOrDefault(7, 0));
        out.addProperty("spoccount", byRole.getOrDefault(5, 0));
        out.addProperty("evaluatorcount", byRole.getOrDefault(8, 0));
        out.addProperty("ministrycount", byRole.getOrDefault(9, 0));
        out.addProperty("registercount", registerCount);
        // Installations = live FCM tokens (one per app instance) reported by register, login,
        // updateProfile and updateUserFCMToken. Uninstalls cannot be seen without FCM delivery reports.
        out.addProperty("appinstallations", fcmTokens.size());
        out.addProperty("uninstallcount", 0);
        out.add("statewiseStudents", countBy(3, "user_state", "student_count"));
        out.add("statewiseSPOC", countBy(5, "user_state", "spoc_count"));
        out.add("statewiseMentors", countBy(7, "user_state", "mentor_count"));
        out.add("statewiseMinistry", countBy(9, "user_state", "ministry_count"));
        out.add("countrywiseEvaluators", countBy(8, "user_country", "evaluator_count"));
        out.add("statewiseGuests", countBy(4, "user_state", "guest_count"));
        out.add("statewiseStudents2107", countBy(6, "user_state", "student2017_count"));
        return data(out);
    }

    private JsonArray countBy(int roleId, String field, String countKey) {
        Map<String, Integer> counts = new TreeMap<>();
        for (User user : usersById.values()) {
            if (user.roleId == roleId) {
                String value = user.fields.get(field);
                counts.merge(value == null ? "" : value, 1, Integer::sum);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            out.add(obj(field, entry.getKey(), countKey, entry.getValue()));
        }
        return out;
    }

    // ------------------------------------------------------------------ notifications

    /** Stores one notification per target group; returns the group ids and their notification ids. */
    private JsonObject pushNotification(JsonObject in, String imageUrl) throws ApiError {
        Set<Integer> groups = new LinkedHashSet<>();
        for (String part : str(in, "notification_to").split(",")) {
            String id = part.replace("\"", "").replace("[", "").replace("]", "").trim();
            if (id.matches("\\d+") && roles.containsKey(Integer.parseInt(id))) {
                groups.add(Integer.parseInt(id));
            }
        }
        if (groups.isEmpty()) {
            throw new ApiError(400, "No valid notification group in notification_to");
        }
        int typeId = (int) num(in, "notification_type_id", -1);
        if (!types.containsKey(typeId)) {
            typeId = -1;
            for (Map.Entry<Integer, String> type : types.entrySet()) {
                if (type.getValue().equalsIgnoreCase(str(in, "icon").trim())) {
                    typeId = type.getKey();
                }
            }
        }
        if (typeId < 0) {
            throw new ApiError(400, "Unknown notification type");
        }
        long now = System.currentTimeMillis();
        JsonArray groupIds = new JsonArray();
        JsonArray ids = new JsonArray();
        for (int group : groups) {
            Notification n = new Notification();
            n.id = nextNotificationId++;
            n.typeId = typeId;
            n.groupId = String.valueOf(group);
            n.title = str(in, "title");
            n.description = str(in, "body");
            n.icon = types.get(typeId);
            n.link = str(in, "link");
            n.data = str(in, "data");
            n.imageUrl = imageUrl == null ? "" : imageUrl;
            n.created = now;
            n.eventTime = num(in, "event_time", 0);
            for (int i = 0; i < 5; i++) {
                n.confirmations[i] = str(in, "confirmation_" + (i + 1));
            }
            notifications.add(n);
            groupIds.add(n.groupId);
            ids.add(String.valueOf(n.id));
        }
        return obj("group_id", groupIds, "id", ids, "image_url", imageUrl == null ? "" : imageUrl);
    }

    /** Multipart push: text parts as in the JSON push, plus the image in file part userPhoto. */
    private void pushMultipart(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject fields = new JsonObject();
        Map<String, Upload> files = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)")
                .matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!boundary.find()) {
            sendJson(exchange, 400, failure(400, "Multipart body without boundary"));
            return;
        }
        // ISO-8859-1 maps every byte to one char, so the file bytes survive the String round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        for (int pos = text.indexOf(delimiter); pos >= 0 && !text.startsWith("--", pos + delimiter.length()); ) {
            int next = text.indexOf(delimiter, pos + delimiter.length());
            int headerStop = text.indexOf("\r\n\r\n", pos);
            if (next < 0 || headerStop < 0 || headerStop > next) {
                break;
            }
            String headers = text.substring(pos + delimiter.length(), headerStop);
            String content = text.substring(headerStop + 4, Math.max(headerStop + 4, next - 2));
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null && fileName != null) {
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                files.put(name, new Upload(content.getBytes(StandardCharsets.ISO_8859_1), fileName,
                        type.find() ? type.group(1) : "image/" + str(fields, "imageType")));
            } else if (name != null) {
                fields.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            pos = next;
        }
        Upload upload = files.containsKey("userPhoto") ? files.get("userPhoto")
                : files.isEmpty() ? null : files.values().iterator().next();
        String name = null;
        if (upload != null) {
            String original = (str(fields, "filename").isEmpty() ? upload.fileName() : str(fields, "filename"))
                    .replaceAll("[^A-Za-z0-9._-]", "_");
            if (original.isEmpty() || original.startsWith(".")) {
                original = "image." + (str(fields, "imageType").isEmpty() ? "jpg" : str(fields, "imageType"));
            }
            name = ("n" + nextNotificationId + "_" + original).toLowerCase(Locale.ROOT);
        }
        try {
            JsonObject result = pushNotification(fields, name == null ? null : baseUrl() + "notification/images/uploads/" + name);
            if (name != null) {
                uploads.put(name, upload);
            }
            sendJson(exchange, 200, data(result));
        } catch (ApiError e) {
            sendJson(exchange, e.status, failure(e.status, e.getMessage()));
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private JsonObject getAllNotifications(JsonObject in) throws ApiError {
        int userId = (int) num(in, "user_id", -1);
        User user = usersById.get(userId);
        long roleId = num(in, "user_role_id", user == null ? -1 : user.roleId);
        if (user == null && roleId < 0) {
            throw new ApiError(401, "Unknown user");
        }
        String role = String.valueOf(roleId);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH);
        JsonArray out = new JsonArray();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification n = notifications.get(i);
            boolean visible = n.targetUserId == 0
                    ? n.groupId.equals("1") || n.groupId.equals(role)
                    : n.targetUserId == userId;
            if (!visible) {
                continue;
            }
            String reply = n.confirmReplies.get(userId);
            // Like the FCM path: without an event time the notification's own time is used.
            JsonObject o = obj("notifications_id", n.id, "notification_type_id", n.typeId,
                    "notification_group_id", n.groupId, "notification_title", n.title,
                    "notification_description", n.description, "notification_icon", n.icon,
                    "notification_data", n.data, "notification_link", n.link,
                    "notification_created_date", format.format(new Date(n.created)), "image_url", n.imageUrl,
                    "notification_read_status", n.readBy.contains(userId), "confirm_status", reply != null,
                    "confirmation_replay", reply == null ? "" : reply,
                    "event_notification_time", n.eventTime > 0 ? n.eventTime : n.created);
            for (int c = 0; c < 5; c++) {
                o.addProperty("confirmation_" + (c + 1), n.confirmations[c]);
            }
            out.add(o);
        }
        return data(out);
    }

    private Notification notificationFor(JsonObject in) throws ApiError {
        int id = (int) num(in, "notification_id", -1);
        for (Notification n : notifications) {
            if (n.id == id) {
                return n;
            }
        }
        throw new ApiError(404, "Notification not found");
    }

    private User userFor(JsonObject in) throws ApiError {
        User user = usersById.get((int) num(in, "user_id", -1));
        if (user == null) {
            throw new ApiError(401, "Unknown user");
        }
        return user;
    }

    private JsonObject updateReadStatus(JsonObject in) throws ApiError {
        User user = userFor(in);
        Notification n = notificationFor(in);
        n.readBy.add(user.id);
        return data(obj("notification_id", n.id, "user_id", user.id, "notification_read_status", true));
    }

    private JsonObject updateConfirmStatus(JsonObject in) throws ApiError {
        User user = userFor(in);
        Notification n = notificationFor(in);
        String reply = str(in, "confirmString");
        n.confirmReplies.put(user.id, reply);
        n.readBy.add(user.id);
        return data(obj("notification_id", n.id, "user_id", user.id, "confirm_status", true, "confirmation_replay", reply));
    }

    // ------------------------------------------------------------------ queries

    private JsonObject askQueries(JsonObject in) throws ApiError {
        User user = usersById.get((int) num(in, "user_id", -1));
        if (user == null) {
            user = usersByEmail.get(key(str(in, "user_email_id")));
        }
        if (user == null) {
            throw new ApiError(401, "Unknown user");
        }
        Query q = new Query();
        do {
            q.token = String.format("%06d", random.nextInt(1000000));
        } while (queries.containsKey(q.token));
        q.userId = user.id;
        q.email = user.fields.get("user_email_id");
        q.subject = str(in, "subject");
        q.content = str(in, "emailContent");
        q.latitude = dbl(in, "user_latitude", 0);
        q.longitude = dbl(in, "user_longitude", 0);
        q.created = System.currentTimeMillis();
        queries.put(q.token, q);
        // Stands in for the mail the organizers receive: the token is what the admin replies to.
        System.out.println("askQueries: token " + q.token + " from " + q.email + ": " + q.subject);
        return data(obj("token_id", q.token, "user_id", q.userId, "subject", q.subject));
    }

    /** Delivers the reply to the asker as an INFO notification aimed at that user only. */
    private JsonObject pushAskQueryNotification(JsonObject in) throws ApiError {
        Query q = queries.get(str(in, "token_id").trim());
        if (q == null) {
            throw new ApiError(404, "No query with this token");
        }
        String reply = str(in, "notification_body");
        if (reply.trim().isEmpty()) {
            throw new ApiError(400, "Reply text is empty");
        }
        Notification n = new Notification();
        n.id = nextNotificationId++;
        n.typeId = 1;
        n.icon = types.get(1);
        n.groupId = "0";
        n.targetUserId = q.userId;
        n.title = "Re: " + q.subject;
        n.description = reply;
        n.link = "";
        n.data = q.token;
        n.imageUrl = "";
        n.created = System.currentTimeMillis();
        Arrays.fill(n.confirmations, "");
        notifications.add(n);
        return data(obj("token_id", q.token, "user_id", q.userId, "notifications_id", n.id));
    }

    // ------------------------------------------------------------------ images

    private void serveImage(HttpExchange exchange, String rest) throws IOException {
        if (rest.startsWith("uploads/")) {
            Upload upload = uploads.get(rest.substring("uploads/".length()));
            if (upload != null) {
                send(exchange, 200, upload.contentType, upload.bytes);
                return;
            }
        } else {
            String[] parts = rest.split("/");
            if (parts.length == 2 && Arrays.asList(DENSITIES).contains(parts[0])
                    && Arrays.asList(ORGANIZER_IMAGES).contains(parts[1])) {
                byte[] png = placeholderImages.get(rest);
                if (png == null) {
                    png = placeholderPng(parts[0], parts[1]);
                    placeholderImages.put(rest, png);
                }
                send(exchange, 200, "image/png", png);
                return;
            }
        }
        sendJson(exchange, 404, failure(404, "Image not found"));
    }

    /** Plain placeholder: one solid colour per image, sized by screen density. */
    private static byte[] placeholderPng(String density, String name) throws IOException {
        int width = density.equals("hdpi") ? 480 : density.equals("xhdpi") ? 720 : 1080;
        int[] colours = {0xF57C00, 0x1976D2, 0x388E3C, 0x5D4037};
        BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * (width / 2)];
        Arrays.fill(pixels, colours[Arrays.asList(ORGANIZER_IMAGES).indexOf(name)]);
        image.setRGB(0, 0, width, width / 2, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
