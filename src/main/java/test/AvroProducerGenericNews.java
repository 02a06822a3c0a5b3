/*
 * Sends one Avro news record to a topic named on the command line. args[0] is the topic and
 * args[1] is the news text, and both are echoed to standard output first. Broker and schema
 * registry locations come from system properties and fall back to built-in defaults. The call
 * waits for delivery, then flushes and closes.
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

public class AvroProducerGenericNews {

    public static void main(String[] args) throws IOException, InterruptedException, ExecutionException {
        Properties properties = new Properties();
        properties.setProperty("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        properties.setProperty("key.serializer", StringSerializer.class.getName());
        properties.setProperty("value.serializer", KafkaAvroSerializer.class.getName());
        properties.setProperty("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));
        // Subject names combine the topic and the record's full name, so different record types
        // can be registered under one topic.
        properties.setProperty("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());

        // With fewer than two arguments, this line throws ArrayIndexOutOfBoundsException before
        // any schema is read or any producer is built.
        System.out.println(args[0] + " " + args[1]);
        GenericRecord newsAvroPayload = createNewsAvroPayload(args[1]);
        Producer<String, GenericRecord> producer = new KafkaProducer<String, GenericRecord>(properties);
        // Only a topic and a value are given, so the key is null.
        ProducerRecord<String, GenericRecord> newsAvroRecord = new ProducerRecord<>(args[0], newsAvroPayload);
        // get() waits for delivery and throws if the record was not written.
        producer.send(newsAvroRecord).get();
        producer.flush();
        producer.close();
    }

    private static GenericRecord createNewsAvroPayload(String news) throws IOException {
        Schema mainSchema = new Schema.Parser().parse(new ClassPathResource("avro/news-v1.avsc").getInputStream());
        GenericRecord avroMessage = new GenericData.Record(mainSchema);
        // The command-line text goes in as-is, so an empty argument becomes an empty news string.
        avroMessage.put("news", news);
        return avroMessage;
    }
}
