// Stand-in for Confluent's KafkaAvroSerializer, which is not served here: registers the record's
// schema with the schema registry at schema.registry.url, under the subject that the strategy
// class given in value.subject.name.strategy names, and writes byte 0, the schema id in 4 bytes,
// then the record in Avro binary.
package io.confluent.kafka.serializers;

import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class KafkaAvroSerializer implements Serializer<Object> {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private String registryUrl;
    private TopicRecordNameStrategy subjectNameStrategy;
    private boolean isKey;

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        this.isKey = isKey;
        registryUrl = (String) configs.get("schema.registry.url");
        try {
            // With no strategy configured, Class.forName gets null and throws NullPointerException
            // here, whereas Confluent's serializer falls back to TopicNameStrategy; the cast also
            // accepts only TopicRecordNameStrategy.
            subjectNameStrategy = (TopicRecordNameStrategy) Class.forName(
                    (String) configs.get(isKey ? "key.subject.name.strategy" : "value.subject.name.strategy"))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public byte[] serialize(String topic, Object data) {
        if (data == null) {
            return null;
        }
        // Primitive values such as a String fail this cast in this stub, while Confluent's
        // serializer writes them with primitive schemas.
        Schema schema = ((GenericContainer) data).getSchema();
        try {
            String subject = subjectNameStrategy.subjectName(topic, isKey, schema);
            JSONObject body = new JSONObject();
            body.put("schema", schema.toString());
            Number id = (Number) callRegistry(HttpRequest.newBuilder(URI.create(registryUrl + "/subjects/" + subject + "/versions"))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString()))).get("id");

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            out.write(ByteBuffer.allocate(4).putInt(id.intValue()).array());
            BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
            new GenericDatumWriter<Object>(schema).write(data, encoder);
            encoder.flush();
            return out.toByteArray();
        } catch (IOException | InterruptedException e) {
            throw new SerializationException("Could not serialize a record for topic " + topic, e);
        }
    }

    /** Sends one request to the schema registry and returns its JSON answer. */
    static JSONObject callRegistry(HttpRequest.Builder request) throws IOException, InterruptedException {
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("Schema registry answered " + response.statusCode() + ": " + response.body());
        }
        return (JSONObject) JSONValue.parse(response.body());
    }
}
