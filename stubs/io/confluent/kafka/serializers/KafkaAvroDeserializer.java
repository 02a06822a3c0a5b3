// Stand-in for Confluent's KafkaAvroDeserializer, which is not served here: reads byte 0 and the
// schema id that KafkaAvroSerializer writes, gets that schema from the schema registry at
// schema.registry.url (once per id), and returns the Avro binary that follows as a GenericRecord.
package io.confluent.kafka.serializers;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

public class KafkaAvroDeserializer implements Deserializer<Object> {

    private final Map<Integer, Schema> schemas = new ConcurrentHashMap<>();
    private String registryUrl;

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        registryUrl = (String) configs.get("schema.registry.url");
    }

    @Override
    public Object deserialize(String topic, byte[] data) {
        if (data == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        if (buffer.get() != 0) {
            throw new SerializationException("Unknown magic byte in a record of topic " + topic);
        }
        int id = buffer.getInt();
        try {
            Schema schema = schemas.get(id);
            if (schema == null) {
                String text = (String) KafkaAvroSerializer.callRegistry(
                        HttpRequest.newBuilder(URI.create(registryUrl + "/schemas/ids/" + id))).get("schema");
                schema = new Schema.Parser().parse(text);
                schemas.put(id, schema);
            }
            // This stub always decodes with the writer's schema into generic records and ignores
            // specific.avro.reader, unlike Confluent's class, which returns generated specific
            // records when that setting is true.
            return new GenericDatumReader<GenericRecord>(schema)
                    .read(null, DecoderFactory.get().binaryDecoder(data, 5, data.length - 5, null));
        } catch (IOException | InterruptedException e) {
            throw new SerializationException("Could not deserialize a record of topic " + topic, e);
        }
    }
}
