package io.ixtalix;

import java.util.Date;
import java.util.Map;

/**
 * Provides information about an event and the means to access it.
 */
public interface Event {

    /**
     * Returns the event's ID.
     * @return the event ID
     */
    String getID();

    /**
     * Returns the event trigger
     * @return The trigger info
     */
    public TriggerInfo getTriggerInfo();

    /**
     * Returns the event content type.
     * @return the event content type
     */
    String getContentType();

    /**
     * Returns the event body as bytes
     * @return the event body
     */
    byte[] getBody();

    /**
     * Returns the event body as an object. This is valid only for some event types,
     * for example 1st party HTTP triggers with content type "application/json"
     * @return the event body
     */
    Object getBodyObject();

    /**
     * Returns a header.
     * @param key the header key
     * @return the header value
     */
    Object getHeader(String key);

    /**
     * Returns a header as a string.
     * @param key the header key
     * @return the header value
     */
    String getHeaderString(String key);

    /**
     * Returns a header as a byte array.
     * @param key the header key
     * @return the header value
     */
    byte[] getHeaderBytes(String key);

    /**
     * Returns a header as a long integer.
     * @param key the header key
     * @return the header value
     */
    long getHeaderLong(String key);

    /**
     * Returns a map containing the event headers
     * @return the headers map
     */
    Map<String, Object> getHeaders();

    /**
     * Returns a field (attribute). This is valid only for some event types,
     * for example 1st party triggers
     * @param key the field key
     * @return the field value
     */
    Object getField(String key);

    /**
     * Returns a field as a string
     * @param key the field key
     * @return the field value
     */
    String getFieldString(String key);

    /**
     * Returns a field as a byte array
     * @param key the field key
     * @return the field value
     */
    byte[] getFieldBytes(String key);

    /**
     * Returns a field as a long integer
     * @param key the field key
     * @return the field value
     */
    long getFieldLong(String key);

    /**
     * Returns a map containing the event fields
     * @return the fields map
     */
    Map<String, Object> getFields();

    /**
     * Returns the event timestamp.
     * @return the event timestamp
     */
    Date getTimestamp();

    /**
     * Returns the event's request path.
     * This is valid only if the event is part of an HTTP request flow
     * @return the event path
     */
    String getPath();

    /**
     * Returns the event's URL.
     * This is valid only if the event is part of an HTTP request flow
     * @return the event URL
     */
    String getURL();

    /**
     * Returns the event method.
     * This is valid only if the event is part of an HTTP request flow
     * @return the event method
     */
    String getMethod();

    /**
     * Returns the event's shard ID.
     * This is valid only if the event is part of a streaming flow
     * @return the shard ID
     */
    long getShardID();

    /**
     * Returns the total number of shards involved in the current invocation.
     * This is valid only if the event is part of a streaming flow
     * @return the total number of shards
     */
    long getTotalNumShards();

    /**
     * Returns the event's type.
     * @return the event type
     */
    String getType();

    /**
     * Returns the event's type version.
     * @return the event type version
     */
    String getTypeVersion();

    /**
     * Returns the event version.
     * @return the event version
     */
    String getVersion();

}
