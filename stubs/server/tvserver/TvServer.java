/*
 * Stand-in for the app's TV server, http://box.example/ and http://media-server.example/ (stubs/hosts
 * sends both names to 127.0.0.1): a small working replacement on the JDK's HTTP server, on port 80
 * of 127.0.0.1. Every answer is computed from stubs/server/tv-data.txt (the channels and the
 * programmes of a day, the same every day), from the clock and from the recordings asked, kept per
 * box id. Logos and pictures are the placeholder PNG files of stubs/server/logos.
 */
package tvserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvServer {
    static final String DIR = "stubs/server/";
    static final String BOX = "http://box.example/";
    static final ZoneId ZONE = ZoneId.systemDefault();

    /** The settings of tv-data.txt: the app version on offer, the recording right, the quota. */
    public static String version;
    public static String canRecord;
    public static int quota;
    /** Each channel: title, logo. Its number is its place in the list, from 1. */
    static final List<String[]> channels = new ArrayList<>();
    /** Each programme: channel number, start (HH:MM), minutes, title, category, picture, description. */
    static final List<String[]> programmes = new ArrayList<>();
    /** The recordings asked, per box id, each: id_programme, stop, title, channel logo, icon. */
    static final Map<String, List<String[]>> recordings = new ConcurrentHashMap<>();
    static HttpServer server;

    /** One programme on one day, start and stop in Unix seconds. */
    record Show(String[] row, long start, long stop) {
        String title() { return row[3]; }
        String category() { return row[4]; }
        String picture() { return BOX + "logos/" + row[5]; }
        String desc() { return row[6]; }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        if (channels.isEmpty()) {
            load();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", TvServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void load() throws IOException {
        for (String line : Files.readAllLines(new File(DIR + "tv-data.txt").toPath())) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "version" -> version = f[1];
                case "can_record" -> canRecord = f[1];
                case "quota" -> quota = Integer.parseInt(f[1]);
                case "channel" -> channels.add(new String[] {f[1], f[2]});
                case "programme" -> programmes.add(java.util.Arrays.copyOfRange(f, 1, f.length));
                default -> { }
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        long now = System.currentTimeMillis() / 1000;
        int status = 200;
        String type = "text/xml; charset=UTF-8";
        byte[] body;
        try {
            if (path.startsWith("/logos/")) {
                File file = new File(DIR + "logos", new File(path).getName());
                type = "application/octet-stream";
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            } else if (path.equals("/tv7/backend_enregistrement.php")) {
                type = "text/plain";
                body = record(q).getBytes(StandardCharsets.UTF_8);
            } else {
                List<Map<String, String>> items = answer(path, q, now);
                body = items == null ? null : xml(items).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            body = new byte[0];
        }
        if (body == null) {
            status = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The items of an XML answer, or null for an unknown path or programme. */
    static List<Map<String, String>> answer(String path, Map<String, String> q, long now) {
        List<Map<String, String>> items = new ArrayList<>();
        switch (path) {
            case "/tv.xml" -> {
                for (int i = 0; i < channels.size(); i++) {
                    items.add(map("title", channels.get(i)[0], "url", "http://media-server.example/live/" + (i + 1) + ".m3u8",
                            "id_chaine", "" + (i + 1), "logo", channels.get(i)[1], "can_record", canRecord, "version", version));
                }
            }
            case "/tv7/encemoment.php" -> {
                Show show = onAt(1, now);
                items.add(map("image", show.picture(), "message", "En ce moment sur " + channels.get(0)[0] + " : " + show.title()));
            }
            case "/tv7/grille_epg.php" -> {
                int day = Integer.parseInt(q.get("day"));
                // The grid's first column is the current hour today, midnight on the days after.
                long first = day == 0 ? ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.HOURS).toEpochSecond()
                        : at(LocalDate.now(ZONE).plusDays(day), "00:00");
                for (Show show : day(Integer.parseInt(q.get("id_chaine")), LocalDate.now(ZONE).plusDays(day))) {
                    if (show.stop() > first) {
                        long from = Math.max(show.start(), first);
                        items.add(map("title", show.title(), "start", "" + show.start(), "desc", show.desc(), "icon", show.picture(),
                                "category", show.category(), "startOffset", "" + (from - first) / 60, "duree", "" + (show.stop() - from) / 60));
                    }
                }
            }
            case "/tv7/date.php" -> items.add(map("date", LocalDate.now(ZONE).plusDays(Integer.parseInt(q.get("day")))
                    .format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH))));
            case "/tv7/detailprogramme.php" -> {
                String id = q.get("id_programme");
                Show show = programme(id);
                if (show == null) {
                    return null;
                }
                String button = asked(q.get("uuid"), id) ? "2" : "0".equals(canRecord) || show.stop() <= now ? "0" : "1";
                items.add(map("start", "" + show.start(), "stop", "" + show.stop(), "title", show.title(), "desc", show.desc(),
                        "logochaine", BOX + "logos/" + channels.get(channel(id) - 1)[1], "icon", show.picture(), "button_enregistrement", button));
            }
            case "/tv7/liste_enregistrement.php" -> {
                String uuid = q.get("uuid");
                for (String[] r : recordings.getOrDefault(uuid, List.of())) {
                    long start = Long.parseLong(r[0].substring(r[0].indexOf('-') + 1));
                    long stop = Long.parseLong(r[1]);
                    // Asked until the hour before the start, then queued, ready once it has ended.
                    String state = now >= stop ? "ready" : now >= start - 3600 ? "queued" : "asked";
                    String channel = channels.get(channel(r[0]) - 1)[0];
                    items.add(map("channel", channel, "start", format(start, "dd/MM/yyyy HH:mm"), "stop", format(stop, "dd/MM/yyyy HH:mm"),
                            "stateicon", BOX + "logos/" + state + ".png", "state", state, "title", URLEncoder.encode(r[2], StandardCharsets.UTF_8),
                            "soustitre", channel + ", " + format(start, "HH:mm") + " - " + format(stop, "HH:mm"), "duration", "" + (stop - start) / 60,
                            "logochaine", r[3], "icon", r[4], "url", "http://media-server.example/recordings/" + uuid + "/" + r[0] + ".mp4"));
                }
            }
            case "/epg.xml" -> {
                long time = Long.parseLong(q.get("timestamp")) / 1000;
                Show show = onAt(Integer.parseInt(q.get("id_chaine")), time);
                if (show == null) {
                    return null;
                }
                items.add(map("title", show.title(), "desc", show.desc(), "icon", show.picture(), "category", show.category(),
                        "percent", "" + (time - show.start()) * 100 / (show.stop() - show.start())));
            }
            default -> {
                return null;
            }
        }
        return items;
    }

    /** Keeps a recording for the box: 1 when kept (or asked already), 2 once the box's quota is reached. */
    static String record(Map<String, String> q) {
        String uuid = q.get("uuid");
        String id = q.get("id_programme");
        if (programme(id) == null) {
            throw new IllegalArgumentException(id);
        }
        List<String[]> list = recordings.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());
        synchronized (list) {
            if (asked(uuid, id)) {
                return "1";
            }
            if (list.size() >= quota) {
                return "2";
            }
            list.add(new String[] {id, q.get("stop"), q.get("titre"), q.get("logochaine"), q.get("icon")});
            return "1";
        }
    }

    static boolean asked(String uuid, String id) {
        return recordings.getOrDefault(uuid, List.of()).stream().anyMatch(r -> r[0].equals(id));
    }

    static int channel(String id) {
        return Integer.parseInt(id.substring(0, id.indexOf('-')));
    }

    /** The programme named "channel-start", as the grid's buttons name it, or null. */
    static Show programme(String id) {
        long start = Long.parseLong(id.substring(id.indexOf('-') + 1));
        Show show = onAt(channel(id), start);
        return show != null && show.start() == start ? show : null;
    }

    static List<Show> day(int channel, LocalDate day) {
        List<Show> shows = new ArrayList<>();
        for (String[] row : programmes) {
            if (Integer.parseInt(row[0]) == channel) {
                long start = at(day, row[1]);
                shows.add(new Show(row, start, start + 60L * Integer.parseInt(row[2])));
            }
        }
        return shows;
    }

    static Show onAt(int channel, long time) {
        for (Show show : day(channel, Instant.ofEpochSecond(time).atZone(ZONE).toLocalDate())) {
            if (show.start() <= time && time < show.stop()) {
                return show;
            }
        }
        return null;
    }

    static long at(LocalDate day, String hhmm) {
        return day.atTime(LocalTime.parse(hhmm)).atZone(ZONE).toEpochSecond();
    }

    static String format(long time, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(time).atZone(ZONE));
    }

    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String xml(List<Map<String, String>> items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (Map<String, String> item : items) {
            xml.append("<item>");
            item.forEach((k, v) -> xml.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
            xml.append("</item>\n");
        }
        return xml.append("</items>\n").toString();
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
