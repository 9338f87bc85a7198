// Backend stand-in (not part of the app): the content the server ships in stubs/server/data.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads the data files and keeps their version numbers. Files are read again when they change on
 * disk (checked on every request); a changed global configuration, convention configuration or
 * convention content raises the matching version, so the app's periodic update check pulls it.
 * <p>
 * Templates in string values, resolved at load time relative to the server start:
 * "@date:N" (convention start + N days, yyyy-MM-dd), "@ts:N HH:mm" (epoch seconds of that local
 * time in the convention's zone), "@now:M" (epoch seconds, now + M minutes). "@url:/path" stays
 * until a response is sent and then becomes an absolute URL on the host the app called.
 */
final class Content {

    private static final Instant START = Instant.now();

    private final File mDir;
    private final Map<String, Long> mStamps = new TreeMap<>();
    private JsonNode mMarket;
    private JsonNode mGlobal;
    private JsonNode mTexts;
    private int mGlobalVersion;
    final Map<Long, Conv> convs = new TreeMap<>();

    /**
     * One convention file: list entry, configuration, offline content and its extra server data.
     */
    static final class Conv {
        long id;
        ZoneId zone;
        LocalDate start;
        ObjectNode data;
        String configText = "";
        String offlineText = "";
        int vConfig;
        int vOffline;
        int vPersons = 1;

        JsonNode offline() {
            return data.get("offline");
        }

        /**
         * An element of an offline array by its "id".
         */
        JsonNode find(String array, long id) {
            for (JsonNode n : offline().path(array)) {
                if (n.path("id").asLong() == id) {
                    return n;
                }
            }
            return null;
        }
    }

    Content(File dir) {
        mDir = dir;
        refresh();
    }

    File dir() {
        return mDir;
    }

    JsonNode market() {
        return mMarket;
    }

    /**
     * Reloads every data file whose modification time changed and raises versions.
     */
    void refresh() {
        boolean globalChanged = false;
        File[] files = mDir.listFiles((d, n) -> n.endsWith(".json"));
        for (File f : files == null ? new File[0] : files) {
            Long old = mStamps.put(f.getName(), f.lastModified());
            if (old != null && old == f.lastModified()) {
                continue;
            }
            JsonNode json;
            try {
                json = StubServer.M.readTree(f);
            } catch (Exception e) {
                System.out.println("cannot read " + f + ": " + e.getMessage());
                continue;
            }
            String name = f.getName();
            if (name.equals("market.json")) {
                mMarket = json;
            } else if (name.equals("global.json")) {
                globalChanged |= !json.equals(mGlobal);
                mGlobal = json;
            } else if (name.equals("texts.json")) {
                globalChanged |= !json.equals(mTexts);
                mTexts = json;
            } else if (name.startsWith("convention-")) {
                loadConvention((ObjectNode) json);
            }
        }
        if (globalChanged) {
            mGlobalVersion++;
            for (Conv c : convs.values()) {
                c.vConfig++;
            }
        }
    }

    private void loadConvention(ObjectNode json) {
        long id = json.get("id").asLong();
        Conv c = convs.computeIfAbsent(id, k -> new Conv());
        c.id = id;
        c.zone = ZoneId.of(json.path("convention").path("timezone").asText("Europe/Berlin"));
        c.start = LocalDate.now(c.zone).plusDays(json.get("start_offset_days").asLong());
        c.data = (ObjectNode) resolve(json, c);
        for (JsonNode b : c.offline().path("blocks")) {
            ObjectNode block = (ObjectNode) b;
            String date = dayDate(c, block.path("day_id").asLong());
            block.set("start_unix", unix(c, date, block.path("start").asText()));
            block.set("end_unix", unix(c, date, block.path("end").asText()));
        }
        String config = c.data.get("config").toString();
        String offline = c.offline().toString();
        if (!config.equals(c.configText)) {
            c.vConfig++;
            c.configText = config;
        }
        if (!offline.equals(c.offlineText)) {
            c.vOffline++;
            c.offlineText = offline;
        }
    }

    static String dayDate(Conv c, long dayId) {
        for (JsonNode d : c.data.get("config").path("days")) {
            if (d.get("day_id").asLong() == dayId) {
                return d.get("day_date").asText();
            }
        }
        return c.start.toString();
    }

    private static JsonNode unix(Conv c, String date, String time) {
        if (time.isEmpty()) {
            return null;
        }
        return LongNode.valueOf(LocalDate.parse(date).atTime(LocalTime.parse(time)).atZone(c.zone).toEpochSecond());
    }

    /** A copy with the templates resolved; without a convention (c null) only "@now:M". */
    static JsonNode resolve(JsonNode n, Conv c) {
        if (n.isObject()) {
            ObjectNode copy = StubServer.M.createObjectNode();
            n.fields().forEachRemaining(e -> copy.set(e.getKey(), resolve(e.getValue(), c)));
            return copy;
        }
        if (n.isArray()) {
            ArrayNode copy = StubServer.M.createArrayNode();
            n.forEach(e -> copy.add(resolve(e, c)));
            return copy;
        }
        String s = n.isTextual() ? n.asText() : "";
        if (s.startsWith("@date:")) {
            return TextNode.valueOf(c.start.plusDays(Long.parseLong(s.substring(6))).toString());
        }
        if (s.startsWith("@ts:")) {
            String[] p = s.substring(4).split(" ");
            return unix(c, c.start.plusDays(Long.parseLong(p[0])).toString(), p[1]);
        }
        if (s.startsWith("@now:")) {
            return LongNode.valueOf(START.getEpochSecond() + 60 * Long.parseLong(s.substring(5)));
        }
        return n;
    }

    int globalVersion() {
        return mGlobalVersion;
    }

    /**
     * The "global" part of global.json as shipped (no localization).
     */
    JsonNode global() {
        return mGlobal.get("global");
    }

    /**
     * The global configuration with the localization for the requested language, as the instance
     * on the host the app called sees it.
     */
    ObjectNode globalConfig(String lang, String host) {
        ObjectNode config = mGlobal.get("global").deepCopy();
        // an instance of market.json may override parts ("config"), e.g. the private one asks for approval
        for (JsonNode i : mMarket.path("instances")) {
            if (i.path("host").asText().equals(host) && i.has("config")) {
                merge(config, i.get("config"));
            }
        }
        config.set("localization", localization(lang));
        return config;
    }

    /**
     * A convention's configuration: the shared convention part of global.json, overridden by the
     * convention file's "config", plus days, menu, dashboard and localization (left out when
     * lang is null).
     */
    ObjectNode conventionConfig(Conv c, String lang) {
        ObjectNode config = mGlobal.get("convention").deepCopy();
        merge(config, c.data.get("config"));
        if (lang != null) {
            config.set("localization", localization(lang));
        }
        return config;
    }

    private static void merge(ObjectNode into, JsonNode from) {
        for (Iterator<Map.Entry<String, JsonNode>> it = from.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            JsonNode old = into.get(e.getKey());
            if (old != null && old.isObject() && e.getValue().isObject()) {
                merge((ObjectNode) old, e.getValue());
            } else {
                into.set(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * {"EN": {is_default, date_format, time_format, temp_format, language_contents{…}}, …}. The
     * app always shows the language marked is_default, so the language the app asks for (header
     * X-LANGUAGE) gets the mark; otherwise the configured default. Texts missing in a language
     * fall back to the default language's texts; "a//b//c" keys become nested objects.
     */
    private ObjectNode localization(String lang) {
        String fallback = mTexts.get("default").asText();
        String chosen = mTexts.has(lang) ? lang : fallback;
        ObjectNode result = StubServer.M.createObjectNode();
        mTexts.fields().forEachRemaining(e -> {
            if (!e.getValue().isObject()) {
                return;
            }
            ObjectNode language = e.getValue().deepCopy();
            ObjectNode texts = StubServer.M.createObjectNode();
            ObjectNode merged = mTexts.get(fallback).get("texts").deepCopy();
            merged.setAll((ObjectNode) language.remove("texts"));
            merged.fields().forEachRemaining(t -> {
                ObjectNode node = texts;
                String[] path = t.getKey().split("//");
                for (int i = 0; i < path.length - 1; i++) {
                    node = node.has(path[i]) ? (ObjectNode) node.get(path[i]) : node.putObject(path[i]);
                }
                node.set(path[path.length - 1], t.getValue());
            });
            language.put("is_default", e.getKey().equals(chosen));
            language.set("language_contents", texts);
            result.set(e.getKey().toUpperCase(), language);
        });
        return result;
    }

    /**
     * -1, 0 or 1 for dotted version numbers ("1.0" &lt; "1.1" &lt; "1.10").
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
