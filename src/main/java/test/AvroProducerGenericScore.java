/*
 * Sends one Avro record pairing a news text with a numeric score to a topic given on the command
 * line. The arguments are the topic, the news text and the score, in that order. Broker and schema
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

public class AvroProducerGenericScore {

    public static void main(String[] args) throws IOException, InterruptedException, ExecutionException {
        Properties properties = new Properties();
        properties.setProperty("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        properties.setProperty("key.serializer", StringSerializer.class.getName());
        properties.setProperty("value.serializer", KafkaAvroSerializer.class.getName());
        properties.setProperty("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));
        properties.setProperty("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());

        // This needs at least three arguments. With fewer, it throws
        // ArrayIndexOutOfBoundsException before any work is done.
        System.out.println(args[0] + " " + args[1] + " " + args[2]);
        // The score is parsed with Float.parseFloat, so "0.75" becomes 0.75f. A non-numeric
        // argument such as "high" throws NumberFormatException before the producer is created.
        GenericRecord scoreAvroPayload = createScoreAvroPayload(args[1], Float.parseFloat(args[2]));
        Producer<String, GenericRecord> producer = new KafkaProducer<String, GenericRecord>(properties);
        // The record has no key, so the partitioner chooses the partition.
        ProducerRecord<String, GenericRecord> scoreAvroRecord = new ProducerRecord<>(args[0], scoreAvroPayload);
        // get() waits for delivery and throws if the record was not written.
        producer.send(scoreAvroRecord).get();
        producer.flush();
        producer.close();
    }

    private static GenericRecord createScoreAvroPayload(String news, float score) throws IOException {
        Schema mainSchema = new Schema.Parser().parse(new ClassPathResource("avro/news-score-v1.avsc").getInputStream());
        GenericRecord avroMessage = new GenericData.Record(mainSchema);
        avroMessage.put("news", news);
        // The float is stored boxed as a Float. put throws if the schema has no score field.
        avroMessage.put("score", score);
        return avroMessage;
    }
}
