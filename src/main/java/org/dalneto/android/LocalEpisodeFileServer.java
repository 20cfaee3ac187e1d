/*
 * Serves the file at filePath over HTTP on the loopback address, on a port the system picks when
 * the server starts, so getSource() is useful only after start. Callers set the path and size
 * before any request arrives. A request without a bytes range gets the whole file with status 200.
 * A ranged request gets 206 with a Content-Range built from the announced size. Any IOException
 * becomes a plain-text 404.
 */
package org.dalneto.android;

import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves a partly downloaded episode file on localhost. The full size is announced and
 * byte ranges are honoured, so the player can seek within the portion already downloaded.
 */
public class LocalEpisodeFileServer extends NanoHTTPD {

    private static final String HOST = "127.0.0.1";
    private static final String MIME_AUDIO = "audio/mpeg";

    private String filePath;
    private int fileSize;

    public LocalEpisodeFileServer() {
        super(HOST, 0); // any free port
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getSource() {
        return "http://" + HOST + ":" + getListeningPort() + "/episode";
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            FileInputStream in = new FileInputStream(filePath);
            String range = session.getHeaders().get("range");
            if (range == null || !range.startsWith("bytes=")) {
                Response response = newFixedLengthResponse(Response.Status.OK, MIME_AUDIO, in, fileSize);
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            }
            String[] bounds = range.substring("bytes=".length()).split("-");
            long start = Long.parseLong(bounds[0]);
            // An open range such as bytes=100- splits to the single part 100, so with fileSize
            // 1000 the end is 999, the body length is 900 and the header reads bytes 100-999/1000.
            long end = bounds.length > 1 ? Long.parseLong(bounds[1]) : fileSize - 1;
            in.skip(start);
            Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, MIME_AUDIO, in, end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileSize);
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
