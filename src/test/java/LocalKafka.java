import static org.junit.jupiter.api.Assertions.assertEquals;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;
import io.ixtalix.EventHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;

/** Starts the broker and the schema registry stand-in in-process on free ports and points the settings at them. */
class LocalKafka {

    static void start() throws Exception {
        // Each call starts a further broker and registry, and earlier ones keep running. Clients
        // read the addresses when they are created, so only those made afterwards reach the new
        // pair.
        System.setProperty("bootstrap.servers", Launcher.startBroker(0).bootstrapServers());
        System.setProperty("schema.registry.url", "http://localhost:" + SchemaRegistry.start(0).getAddress().getPort());
    }

    /** Every record now on the topic, read through the deserializer stand-in, as Avro's JSON text. */
    static List<String> readTopic(String topic) {
        Properties props = new Properties();
        props.put("bootstrap.servers", System.getProperty("bootstrap.servers"));
        props.put("schema.registry.url", System.getProperty("schema.registry.url"));
        props.put("key.deserializer", StringDeserializer.class.getName());
        props.put("value.deserializer", KafkaAvroDeserializer.class.getName());
        try (KafkaConsumer<String, GenericRecord> consumer = new KafkaConsumer<>(props)) {
            List<TopicPartition> partitions = consumer.partitionsFor(topic).stream()
                    .map(info -> new TopicPartition(topic, info.partition())).toList();
            // Partitions are assigned rather than subscribed to, because no group.id is set and
            // subscribing needs one.
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            // The end offsets are taken once, so records written later are not waited for. For an
            // empty topic the loop never runs and the list is empty.
            Map<TopicPartition, Long> end = consumer.endOffsets(partitions);
            List<String> records = new ArrayList<>();
            while (partitions.stream().anyMatch(partition -> consumer.position(partition) < end.get(partition))) {
                // Records come in poll order, so with several partitions they need not follow send
                // order.
                consumer.poll(Duration.ofMillis(100)).forEach(record -> records.add(record.value().toString()));
            }
            return records;
        }
    }

    /** Asks the handler for its reply, as the host does, until it is the expected one or a minute has passed. */
    static void awaitReply(EventHandler handler, String expected) throws InterruptedException {
        String reply = null;
        // The loop runs at least once, so a failing assert shows the last reply. It asks every 200
        // ms for at most 60 s.
        for (long end = System.currentTimeMillis() + 60_000; !expected.equals(reply) && System.currentTimeMillis() < end; Thread.sleep(200)) {
            reply = new String(handler.handleEvent(null, null).getBody());
        }
        assertEquals(expected, reply);
    }
}
