/*
 * Builds two Avro records from classpath schemas, one with an address field and one with a count
 * field, and sends both to the same topic with no key. It sends them one at a time and waits for
 * each, then flushes and closes the producer. Broker and schema registry locations come from
 * system properties and fall back to built-in defaults.
 */
package test;

import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.core.io.ClassPathResource;

public class AvroProducerGeneric {

    private final static String TOPIC = "test13";

    public static void main(String[] args) throws IOException, InterruptedException, ExecutionException {
        Properties properties = new Properties();
        properties.setProperty("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        properties.setProperty("key.serializer", StringSerializer.class.getName());
        properties.setProperty("value.serializer", KafkaAvroSerializer.class.getName());
        properties.setProperty("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));
        // The topic-plus-record-name subject strategy registers each value schema under a subject
        // built from the topic and the record's full name. This lets the address and count record
        // types share one topic, each under its own subject.
        properties.setProperty("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());

        GenericRecord addressAvroPayload = createAddressAvroPayload();
        GenericRecord countAvroPayload = createCountAvroPayload();
        Producer<String, GenericRecord> producer = new KafkaProducer<String, GenericRecord>(properties);
        // A record built from only a topic and a value has a null key, so the producer's
        // partitioner picks the partition.
        ProducerRecord<String, GenericRecord> addressAvroRecord = new ProducerRecord<>(TOPIC, addressAvroPayload);
        ProducerRecord<String, GenericRecord> countAvroRecord = new ProducerRecord<>(TOPIC, countAvroPayload);
        // get() waits for each record's delivery and throws if it was not written.
        producer.send(addressAvroRecord).get();
        producer.send(countAvroRecord).get();
        producer.flush();
        producer.close();
    }

    private static GenericRecord createAddressAvroPayload() throws IOException {
        // The schema is parsed again on every call. A missing classpath resource surfaces as an
        // IOException thrown out of main.
        Schema mainSchema = new Schema.Parser().parse(new ClassPathResource("avro/address-v1.avsc").getInputStream());
        GenericRecord avroMessage = new GenericData.Record(mainSchema);
        // put by field name fails if the schema has no such field. Fields that are not set stay
        // null.
        avroMessage.put("address", "generic address 0");
        return avroMessage;
    }

    private static GenericRecord createCountAvroPayload() throws IOException {
        Schema mainSchema = new Schema.Parser().parse(new ClassPathResource("avro/count-v1.avsc").getInputStream());
        GenericRecord avroMessage = new GenericData.Record(mainSchema);
        // The literal 1 is stored as an Integer.
        avroMessage.put("count", 1);
        return avroMessage;
    }
}
