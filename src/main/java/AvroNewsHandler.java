/*
 * Counts Avro records on a Kafka topic in a background thread and reports the counts when an event
 * arrives. The constructor starts run on a new thread, which polls the topic without end and
 * raises three counters, while handleEvent only reads them into a text body.
 */
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;
import io.ixtalix.Context;
import io.ixtalix.Event;
import io.ixtalix.EventHandler;
import io.ixtalix.Response;

import java.util.Arrays;
import java.util.Properties;

import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;

public class AvroNewsHandler implements EventHandler, Runnable {

    private static final String TOPIC = "test15";

    /**
     * Every record read by run.
     */
    private  int count1 = 0;
    /**
     * Records whose value has a non-null "news" field.
     */
    private int count2 = 0;
    /**
     * Records with news but a null "score"; this condition implies the count2 one, so count3 never
     * exceeds count2.
     */
    private int count3 = 0;

    public AvroNewsHandler() {
        // The consumer starts reading as soon as an instance is made, and run has no normal exit.
        new Thread(this).start();
    }

    @Override
    public Response handleEvent(Context context, Event event) {

        // For example, 5 records of which 3 carry news and 1 lacks a score gives "count1 5 count2
        // 3 count3 1".
        return new Response().setBody("count1 " + count1 + " count2 " + count2 + " count3 " + count3);
    }

    public void run() {

        Properties props = new Properties();
        // Taken from the bootstrap.servers system property, with a fixed default.
        props.put("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        props.put("group.id", "Iguazio.dev.GenericNews");
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "io.confluent.kafka.serializers.KafkaAvroDeserializer");
        props.put("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));

        // Subjects are looked up by topic plus record name, so one topic can carry several record
        // types.
        props.put("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());
        // With no committed offset for this group, reading starts at the beginning of the topic.
        props.put("auto.offset.reset", "earliest");


        Consumer<String, GenericRecord> consumer = new KafkaConsumer<>(props);
        consumer.subscribe(Arrays.asList(TOPIC));



        try {
            while (true) {
                // Waits up to 100 ms; an empty batch just loops again.
                ConsumerRecords<String, GenericRecord> records = consumer.poll(100);

                for (ConsumerRecord<String, GenericRecord> record : records) {
                    count1++;
                    if(record.value().get("news") != null) {
                        count2++;
                    }
                    if(record.value().get("news") != null && record.value().get("score") == null) {
                        count3++;
                    }
                }
            }
        }  finally {
            consumer.close();
        }

    }

}
