/*
 * Checks AvroNewsHandler's counts over a mixed topic: it starts the local broker and registry,
 * writes two news records, one scored news record and one address record to test15, then polls the
 * handler until its reply reads "count1 4 count2 3 count3 2". The four records make count1 4;
 * three carry a news field and two of those have no score, which matches count2 3 and count3 2.
 */
import java.util.Properties;

import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;

import test.AvroProducerGenericNews;
import test.AvroProducerGenericScore;

class AvroNewsHandlerTest {

    @Test
    void countsRecordsNewsAndUnscoredNews() throws Exception {
        // Sets the bootstrap.servers and schema.registry.url system properties that the producers
        // and the properties below read, so it has to run first.
        LocalKafka.start();
        AvroNewsHandler handler = new AvroNewsHandler();

        AvroProducerGenericNews.main(new String[] {"test15", "Markets rise"});
        AvroProducerGenericNews.main(new String[] {"test15", "Rates hold"});
        AvroProducerGenericScore.main(new String[] {"test15", "Markets fall", "-0.5"});
        // AvroProducerGenericAddress writes to test13 only: the address record on test15 is sent here.
        Properties properties = new Properties();
        properties.setProperty("bootstrap.servers", System.getProperty("bootstrap.servers"));
        properties.setProperty("key.serializer", StringSerializer.class.getName());
        properties.setProperty("value.serializer", KafkaAvroSerializer.class.getName());
        properties.setProperty("schema.registry.url", System.getProperty("schema.registry.url"));
        // Subjects become "test15-" plus the record's full name, so the address and news schemas
        // register under separate subjects on one topic.
        properties.setProperty("value.subject.name.strategy", TopicRecordNameStrategy.class.getName());
        // Closing the producer waits for the send to finish, so the record is on the topic before
        // polling starts.
        try (KafkaProducer<String, GenericRecord> producer = new KafkaProducer<>(properties)) {
            GenericRecord address = new GenericData.Record(new Schema.Parser().parse(new ClassPathResource("avro/address-v1.avsc").getInputStream()));
            address.put("address", "address1");
            producer.send(new ProducerRecord<>("test15", address));
        }

        // awaitReply asks every 200 ms for up to a minute, then fails the assertion.
        LocalKafka.awaitReply(handler, "count1 4 count2 3 count3 2");
    }
}
