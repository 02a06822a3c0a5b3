/*
 * Reads Avro records from a Kafka topic in a background thread and, for each record that has news
 * but no score, writes a new record with the same news and a fixed score back to the same topic.
 * The constructor starts run, and handleEvent reports the two counters. Each written record
 * carries a score, so when it is read back it fails the filter and is counted in count1 only. It
 * is therefore scored once rather than looping.
 */
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;
import io.ixtalix.Context;
import io.ixtalix.Event;
import io.ixtalix.EventHandler;
import io.ixtalix.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.core.io.ClassPathResource;

public class AvroNewsScoreHandler implements EventHandler, Runnable {

    private static final String TOPIC = "test15";

    /**
     * Every record read, including the scored records this class writes itself.
     */
    private int count1 = 0;
    /**
     * Records that were scored, one per record written.
     */
    private int count2 = 0;

    public AvroNewsScoreHandler() {
        new Thread(this).start();
    }

    @Override
    public Response handleEvent(Context context, Event event) {
        return new Response().setBody("count1 " + count1 + " count2 " + count2);
    }

    public void run() {

        Properties props = new Properties();
        props.put("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        // Its own group id, so this consumer keeps its own offsets apart from groups with other
        // ids.
        props.put("group.id", "Iguazio.dev.GenericNewsScore");
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "io.confluent.kafka.serializers.KafkaAvroDeserializer");
        props.put("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));

        props.put("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());
        props.put("auto.offset.reset", "earliest");


        Consumer<String, GenericRecord> consumer = new KafkaConsumer<>(props);
        consumer.subscribe(Arrays.asList(TOPIC));

        // The producer uses the same brokers, registry and subject strategy as the consumer, so
        // its records can be decoded by the reader.
        Properties properties = new Properties();
        properties.setProperty("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        properties.setProperty("key.serializer", StringSerializer.class.getName());
        properties.setProperty("value.serializer", KafkaAvroSerializer.class.getName());
        properties.setProperty("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));
        properties.setProperty("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());



        Producer<String, GenericRecord> producer = new KafkaProducer<>(properties);

        Schema newsScoreSchema = null;
        try {
            // If the schema cannot be read, run returns before polling, so nothing is consumed and
            // both counts stay zero.
            newsScoreSchema = new Schema.Parser().parse(new ClassPathResource("avro/news-score-v1.avsc").getInputStream());
        } catch (IOException ioe){
            return;
        }
        try {
            while (true) {
                ConsumerRecords<String, GenericRecord> records = consumer.poll(100);

                for (ConsumerRecord<String, GenericRecord> record : records) {
                    count1++;

                    // Only unscored news is taken; this is what stops the handler rescoring its
                    // own output.
                    if(record.value().get("news") != null && record.value().get("score") == null) {
                        count2++;

                        //Serialize avro
                        GenericRecord avroMessage = new GenericData.Record(newsScoreSchema);

                        // The news value is copied unchanged from the input record.
                        avroMessage.put("news", record.value().get("news"));
                        // Every item gets the same fixed score.
                        avroMessage.put("score", 0.0113f);

                        ProducerRecord<String, GenericRecord> scoreAvroRecord =
                                new ProducerRecord<String, GenericRecord>(TOPIC, avroMessage);
                        producer.send(scoreAvroRecord);
                        // Flushing after each send blocks until this record is sent, so records go
                        // out one at a time.
                        producer.flush();
                    }

                }
            }
        }  finally {
            // Reached only if the loop throws; the consumer and the producer are both closed.
            consumer.close();
            producer.close();
        }

    }

}
