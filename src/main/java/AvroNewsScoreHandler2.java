/*
 * Reads Avro records from a Kafka topic on a background thread and, for each record with news but
 * no score, asks an HTTP service for a polarity score of the news text. It then writes the news
 * and that score back to the same topic. handleEvent only reports the counters that run raises.
 * getScore holds no state and returns null on any failure, and run keeps calling it until it gets
 * a number. Written records carry a score, so the filter skips them when they are read back.
 */
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;
import io.ixtalix.Context;
import io.ixtalix.Event;
import io.ixtalix.EventHandler;
import io.ixtalix.Response;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.springframework.core.io.ClassPathResource;

public class AvroNewsScoreHandler2 implements EventHandler, Runnable {

    private static final String TOPIC = "dxp-intel";

    /**
     * Every record read, including this handler's own scored output.
     */
    private  int count1 = 0;
    /**
     * Records sent for scoring and written back.
     */
    private int count2 = 0;

    public AvroNewsScoreHandler2() {
        new Thread(this).start();
    }

    @Override
    public Response handleEvent(Context context, Event event) {
        return new Response().setBody("count1 " + count1 + " count2 " + count2);
    }

    public void run() {

        Properties props = new Properties();
        props.put("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        props.put("group.id", "Iguazio.dev.GenericNewsScore");
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "io.confluent.kafka.serializers.KafkaAvroDeserializer");
        props.put("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));

        props.put("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());
        // With no committed offset for the group, reading starts at the topic's beginning.
        props.put("auto.offset.reset", "earliest");


        Consumer<String, GenericRecord> consumer = new KafkaConsumer<>(props);
        consumer.subscribe(Arrays.asList(TOPIC));

        Properties properties = new Properties();
        properties.setProperty("bootstrap.servers", System.getProperty("bootstrap.servers", "203.0.113.10:9092"));
        properties.setProperty("key.serializer", StringSerializer.class.getName());
        properties.setProperty("value.serializer", KafkaAvroSerializer.class.getName());
        properties.setProperty("schema.registry.url", System.getProperty("schema.registry.url", "http://203.0.113.10:8081"));
        properties.setProperty("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());



        Producer<String, GenericRecord> producer = new KafkaProducer<>(properties);

        Schema newsScoreSchema = null;
        try {
            // If the schema file cannot be read, run returns before polling and nothing is
            // processed.
            newsScoreSchema = new Schema.Parser().parse(new ClassPathResource("avro/news-score-v1.avsc").getInputStream());
        } catch (IOException ioe){
            return;
        }
        try {
            while (true) {
                ConsumerRecords<String, GenericRecord> records = consumer.poll(100);

                for (ConsumerRecord<String, GenericRecord> record : records) {
                    count1++;

                    // Only news without a score is scored, so written records are not picked up
                    // again.
                    if(record.value().get("news") != null && record.value().get("score") == null) {
                        count2++;


                        //Serialize avro
                        GenericRecord avroMessage = new GenericData.Record(newsScoreSchema);

                        avroMessage.put("news", record.value().get("news"));
                        // This call blocks the consumer thread for the whole HTTP round trip, so a
                        // slow service slows reading from the topic.
                        // A failed call is tried again each second until the service answers, so
                        // that no failure is written back as a score.
                        Float score;
                        while ((score = getScore( record.value().get("news").toString())) == null) {
                            Thread.sleep(1000);
                        }
                        // The score is the service's polarity as a Float; a reply of {"polarity":
                        // -0.5} stores -0.5f.
                        avroMessage.put("score", score);

                        ProducerRecord<String, GenericRecord> scoreAvroRecord =
                                new ProducerRecord<String, GenericRecord>(TOPIC, avroMessage);
                        producer.send(scoreAvroRecord);
                        // Flushing after each send blocks until this record is sent.
                        producer.flush();
                    }

                }
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting for the scoring service: the loop ends.
        } finally {
            // Also reached after an interrupt, so both clients are closed on that path.
            consumer.close();
            producer.close();
        }

    }
    /**
     * Read once when the class loads, from the score.url system property with a fixed default.
     */
    private static final String url = System.getProperty("score.url", "http://203.0.113.20:31207/");


    // Posts the text to the scoring service and returns its "polarity", or null on any failure
    public static Float getScore(String msg)
    {
        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();

            // Output must be enabled before getOutputStream can send a request body.
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("User-Agent", "Java client");
            con.setRequestProperty("Content-Type", "text/plain");

            // The body is the raw news text as UTF-8 bytes, sent as plain text.
            byte[] postData = msg.getBytes(StandardCharsets.UTF_8);

            // Closing this stream ends the request body before the reply is read.
            try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
                wr.write(postData);
            }

            // On an error HTTP status getInputStream throws an IOException, which the outer catch
            // turns into null; the reply is decoded with the platform default charset.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {

                // Only the first line of the reply is read, so the JSON must fit on one line.
                String line = in.readLine();
                JSONParser parser = new JSONParser();

                try {
                    // A reply that parses but is not a JSON object throws a ClassCastException,
                    // which the outer catch turns into null.
                    JSONObject obj = (JSONObject) parser.parse(line);
                    // A reply with no polarity field throws a NullPointerException here, and the
                    // outer catch turns it into null.
                    return Float.parseFloat(obj.get("polarity").toString());
                } catch (ParseException e) {
                    // Malformed JSON gives null, so run waits and asks again.
                    return null;
                }

            }
        } catch (Exception e) {
            // Covers connection errors, a malformed URL and a polarity that is not a number
            // (NumberFormatException).
            return null;
        } finally {
            if(con != null) {
                // Each call opens a new connection and releases it here, whether it succeeds or
                // fails.
                con.disconnect();
            }
        }


    }
}
