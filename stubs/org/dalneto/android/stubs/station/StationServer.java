// Stand-in for the station's two servers, https://api.station.example/ (WnycService) and
// https://events.station.example/ (WnycPlatformEventService): one small server on localhost that
// answers every endpoint of both from the data set station.json beside it (shows, stories per show,
// streams and their day's schedule), keeps the events posted to it, and serves the audio the streams
// and stories point at (a second of a generated tone). "{base}" in the data set is its own base URL.
// Run it by hand with main(); the app reaches it through the station.api_url / station.events_url
// system properties that RestClient reads.
package org.dalneto.android.stubs.station;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StationServer extends NanoHTTPD {
    /** Stories per page of api/v3/story/. */
    public static final int PAGE_SIZE = 2;

    private static final ZoneId BROADCAST_ZONE = ZoneId.of("America/New_York");
    private static final DateTimeFormatter WHATS_ON_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SCHEDULE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final String dataSet;
    private final byte[] tone = tone();
    private final Map<String, List<JsonArray>> posted = new HashMap<>();

    public StationServer(int port) {
        super("127.0.0.1", port);
        try (InputStream in = StationServer.class.getResourceAsStream("station.json")) {
            dataSet = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** The JSON arrays posted so far to analytics/v1/events/{event} ("listened" or "viewed"). */
    public synchronized List<JsonArray> getPostedEvents(String event) {
        return new ArrayList<>(posted.getOrDefault(event, new ArrayList<>()));
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        JsonObject data = JsonParser.parseString(dataSet.replace("{base}", getBaseUrl())).getAsJsonObject();
        if (path.equals("/api/v1/list/shows-for-app/")) {
            JsonObject shows = new JsonObject();
            shows.add("results", data.get("shows"));
            return json(shows);
        } else if (path.equals("/api/v3/story/")) {
            return json(stories(data, session.getParms()));
        } else if (path.equals("/api/v1/list/streams/")) {
            JsonObject streams = new JsonObject();
            streams.addProperty("count", data.getAsJsonArray("streams").size());
            streams.add("results", data.get("streams"));
            return json(streams);
        } else if (path.equals("/api/v1/whats_on/")) {
            return json(whatsOn(data));
        } else if (path.startsWith("/api/v1/schedule/")) {
            return json(schedule(data, path.split("/")[4]));
        } else if (path.equals("/api/v1/browser_id/")) {
            JsonObject id = new JsonObject();
            id.addProperty("browser_id", UUID.randomUUID().toString());
            return json(id);
        } else if (path.startsWith("/analytics/v1/events/") && session.getMethod() == Method.POST) {
            return json(keepEvents(path.substring("/analytics/v1/events/".length()), session));
        } else if (path.startsWith("/audio/")) {
            return audio(session.getHeaders().get("range"));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    /** One page ("page", from 1) of the stories of the show named by "show", newest first. */
    private JsonObject stories(JsonObject data, Map<String, String> query) {
        JsonArray all = data.getAsJsonObject("stories").has(query.get("show"))
                ? data.getAsJsonObject("stories").getAsJsonArray(query.get("show")) : new JsonArray();
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray stories = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            stories.add(all.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        pagination.addProperty("count", all.size());
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject response = new JsonObject();
        response.add("data", stories);
        response.add("meta", meta);
        return response;
    }

    /** For each stream with a schedule, keyed by its slug: the show on air now. */
    private JsonObject whatsOn(JsonObject data) {
        JsonObject whatsOn = new JsonObject();
        ZonedDateTime now = ZonedDateTime.now(BROADCAST_ZONE);
        for (JsonElement element : data.getAsJsonArray("streams")) {
            JsonObject stream = element.getAsJsonObject();
            String slug = stream.get("slug").getAsString();
            for (JsonElement slot : slots(data, slug)) {
                ZonedDateTime start = time(slot, "start");
                ZonedDateTime end = time(slot, "end");
                if (!now.isBefore(start) && now.isBefore(end)) {
                    JsonObject show = show(data, slot.getAsJsonObject().get("show").getAsString());
                    JsonObject currentShow = new JsonObject();
                    currentShow.add("show_title", show.get("title"));
                    currentShow.add("title", show.get("title"));
                    currentShow.add("description", show.get("description"));
                    currentShow.addProperty("start", WHATS_ON_TIME.format(start));
                    currentShow.addProperty("end", WHATS_ON_TIME.format(end));
                    JsonObject information = new JsonObject();
                    information.add("name", stream.get("name"));
                    information.add("slug", stream.get("slug"));
                    information.add("current_show", currentShow);
                    whatsOn.add(slug, information);
                }
            }
        }
        return whatsOn;
    }

    /** Today's schedule of a stream: a program instance for each slot. */
    private JsonArray schedule(JsonObject data, String slug) {
        JsonArray instances = new JsonArray();
        for (JsonElement slot : slots(data, slug)) {
            JsonObject instance = new JsonObject();
            instance.addProperty("startTime", SCHEDULE_TIME.format(time(slot, "start")));
            instance.addProperty("endTime", SCHEDULE_TIME.format(time(slot, "end")));
            instance.add("program", show(data, slot.getAsJsonObject().get("show").getAsString()));
            instances.add(instance);
        }
        return instances;
    }

    private JsonArray slots(JsonObject data, String slug) {
        JsonObject schedule = data.getAsJsonObject("schedule");
        return schedule.has(slug) ? schedule.getAsJsonArray(slug) : new JsonArray();
    }

    /** A slot's "HH:mm" time today in the station's time zone ("24:00" is midnight after today). */
    private ZonedDateTime time(JsonElement slot, String name) {
        String[] hourMinute = slot.getAsJsonObject().get(name).getAsString().split(":");
        return LocalDate.now(BROADCAST_ZONE).atStartOfDay(BROADCAST_ZONE)
                .plusMinutes(Integer.parseInt(hourMinute[0]) * 60L + Integer.parseInt(hourMinute[1]));
    }

    private JsonObject show(JsonObject data, String slug) {
        for (JsonElement show : data.getAsJsonArray("shows")) {
            if (show.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                return show.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized JsonObject keepEvents(String event, IHTTPSession session) {
        Map<String, String> body = new HashMap<>();
        try {
            session.parseBody(body);
        } catch (IOException | ResponseException e) {
            throw new IllegalStateException(e);
        }
        posted.computeIfAbsent(event, key -> new ArrayList<>())
                .add(JsonParser.parseString(body.get("postData")).getAsJsonArray());
        JsonObject result = new JsonObject();
        result.addProperty("sucess", true); // the key PlatformEventLogger reads
        return result;
    }

    /** The tone, from the byte a "Range: bytes=N-" header asks for. */
    private Response audio(String range) {
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        Response response = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                "audio/wav", new ByteArrayInputStream(tone, from, tone.length - from), tone.length - from);
        if (range != null) {
            response.addHeader("Content-Range", "bytes " + from + "-" + (tone.length - 1) + "/" + tone.length);
        }
        return response;
    }

    private static Response json(JsonElement json) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString());
    }

    /** A WAV file: one second of a 440 Hz sine tone, 8 kHz, 16-bit mono. */
    private static byte[] tone() {
        int rate = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 2 * rate).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * rate);
        for (int i = 0; i < rate; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    /** Starts the server on the port given (default 8080) and runs until stopped. */
    public static void main(String[] args) throws Exception {
        StationServer server = new StationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Station server at " + server.getBaseUrl() + " : run the app with -Dstation.api_url="
                + server.getBaseUrl() + " -Dstation.events_url=" + server.getBaseUrl());
        Thread.currentThread().join();
    }
}
