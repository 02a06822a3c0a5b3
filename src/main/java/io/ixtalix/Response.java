/*
 * Response holds the status code, content type, body bytes and headers that a handler returns.
 * Each setter returns this, so calls chain, as in new
 * Response().setStatusCode(404).setBody("missing").
 */
package io.ixtalix;

import java.util.Collections;
import java.util.Map;

public class Response {
    /**
     * If no setter is called, the response is a 200 text/plain with an empty body and an empty
     * header map.
     */
    private long statusCode = 200;
    private String contentType = "text/plain";
    private byte[] body = new byte[0];
    private Map<String, Object> headers = Collections.emptyMap();

    public Response setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public Response setBody(String body) {
        // The string is encoded with the platform's default charset.
        this.body = body.getBytes();
        return this;
    }

    public byte[] getBody() {
        return body;
    }

    public Response setStatusCode(long statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public Response setHeaders(Map<String, Object> headers) {
        this.headers = headers;
        return this;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Response setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

}
