/*
 * Writes one news record to test15 and expects AvroNewsScoreHandler to add a single copy with a
 * score.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import test.AvroProducerGenericNews;

class AvroNewsScoreHandlerTest {

    @Test
    void writesOneScoredCopyOfUnscoredNews() throws Exception {
        LocalKafka.start();
        AvroNewsScoreHandler handler = new AvroNewsScoreHandler();

        AvroProducerGenericNews.main(new String[] {"test15", "Markets rise"});

        // The copy is read back too (count1 2) and is not scored again (count2 1).
        LocalKafka.awaitReply(handler, "count1 2 count2 1");
        // The expected score is the fixed 0.0113, not a ScoringService polarity.
        assertEquals(List.of("{\"news\": \"Markets rise\"}", "{\"news\": \"Markets rise\", \"score\": 0.0113}"),
                LocalKafka.readTopic("test15"));
    }
}
