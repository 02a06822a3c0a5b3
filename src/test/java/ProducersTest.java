/*
 * Runs each producer's main against a local broker started once for the whole class, then reads
 * the topics back as Avro JSON text. Each result is compared with the records that producer should
 * have written.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import test.AvroProducerGeneric;
import test.AvroProducerGenericAddress;
import test.AvroProducerGenericNews;
import test.AvroProducerGenericScore;

class ProducersTest {

    @BeforeAll
    static void start() throws Exception {
        LocalKafka.start();
    }

    /** The last records on the topic: test13 is written by two of the producers. */
    private static List<String> lastRecords(String topic, int count) {
        List<String> records = LocalKafka.readTopic(topic);
        // Math.max keeps the start at 0 when the topic holds fewer records than asked; with 3
        // records and count 2 this gives subList(1, 3).
        return records.subList(Math.max(0, records.size() - count), records.size());
    }

    @Test
    void genericSendsAnAddressAndACountToTest13() throws Exception {
        AvroProducerGeneric.main(new String[0]);
        assertEquals(List.of("{\"address\": \"generic address 0\"}", "{\"count\": 1}"), lastRecords("test13", 2));
    }

    @Test
    void genericAddressSendsAnAddressToTest13() throws Exception {
        AvroProducerGenericAddress.main(new String[0]);
        assertEquals(List.of("{\"address\": \"address1\"}"), lastRecords("test13", 1));
    }

    @Test
    void genericNewsSendsNewsToTheTopicGiven() throws Exception {
        AvroProducerGenericNews.main(new String[] {"news-topic", "Markets rise"});
        // news-topic and score-topic are written by one test each, so the whole topic is compared.
        assertEquals(List.of("{\"news\": \"Markets rise\"}"), LocalKafka.readTopic("news-topic"));
    }

    @Test
    void genericScoreSendsScoredNewsToTheTopicGiven() throws Exception {
        AvroProducerGenericScore.main(new String[] {"score-topic", "Markets fall", "-0.5"});
        // The "-0.5" argument comes back as the score field's value.
        assertEquals(List.of("{\"news\": \"Markets fall\", \"score\": -0.5}"), LocalKafka.readTopic("score-topic"));
    }
}
