/*
 * Tests AvroNewsScoreHandler2 against the scoring service: first with the service up, then with it
 * stopped and started again. The broker, service and handler are created once and shared through
 * static fields, so the second test's counts build on the first's records.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import test.AvroProducerGenericNews;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AvroNewsScoreHandler2Test {

    private static HttpServer scoringService;
    private static AvroNewsScoreHandler2 handler;

    @BeforeAll
    static void start() throws Exception {
        LocalKafka.start();
        // Port 0 takes any free port; the second test reads it back to restart at the same URL.
        scoringService = ScoringService.start(0);
        // Read once, when the handler class loads.
        System.setProperty("score.url", "http://localhost:" + scoringService.getAddress().getPort() + "/");
        // Created only after score.url is set, since the handler reads it on class load.
        handler = new AvroNewsScoreHandler2();
    }

    @Test
    @Order(1)
    void writesACopyScoredByTheService() throws Exception {
        String news = "Strong growth as markets rise";
        AvroProducerGenericNews.main(new String[] {"dxp-intel", news});

        LocalKafka.awaitReply(handler, "count1 2 count2 1");
        List<String> records = LocalKafka.readTopic("dxp-intel");
        assertTrue(ScoringService.polarity(news) > 0);
        // The scored copy carries the service's polarity: "Strong growth as markets rise" has
        // three positive words and no negative ones, so 3/3 = 1.0.
        assertEquals(List.of("{\"news\": \"" + news + "\"}", "{\"news\": \"" + news + "\", \"score\": " + ScoringService.polarity(news) + "}"),
                records);
    }

    @Test
    @Order(2)
    void scoresOnceTheServiceAnswersAgain() throws Exception {
        int port = scoringService.getAddress().getPort();
        scoringService.stop(0);
        AvroProducerGenericNews.main(new String[] {"dxp-intel", "Strong growth"});

        // count1 3 with count2 2 means the new record was seen while the service was down.
        LocalKafka.awaitReply(handler, "count1 3 count2 2");
        // Waiting two seconds and still finding three records shows no copy was written without a
        // score.
        Thread.sleep(2000);
        assertEquals(3, LocalKafka.readTopic("dxp-intel").size());

        scoringService = ScoringService.start(port);
        // After restart the copy arrives (count1 4); it already has a score, so count2 stays 2.
        LocalKafka.awaitReply(handler, "count1 4 count2 2");
        assertEquals("{\"news\": \"Strong growth\", \"score\": " + ScoringService.polarity("Strong growth") + "}",
                LocalKafka.readTopic("dxp-intel").get(3));
    }
}
