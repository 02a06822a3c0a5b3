// For tries here: starts on localhost the real Kafka broker (Apache Kafka 3.8 in KRaft mode, in-process,
// through the test kit that spring-kafka-test brings) on 9092, the schema registry stand-in on 8081 and
// the scoring service stand-in on 31207, and stays up until stopped.

import java.util.Map;

import kafka.testkit.KafkaClusterTestKit;
import kafka.testkit.TestKitNodes;

public class Launcher {

    public static void main(String[] args) throws Exception {
        KafkaClusterTestKit broker = startBroker(9092);
        SchemaRegistry.start(8081);
        ScoringService.start(31207);
        System.out.println("Kafka broker on " + broker.bootstrapServers() + ", schema registry on http://localhost:8081, "
                + "scoring service on http://localhost:31207/; Ctrl-C stops");
    }

    /** Starts a one-node broker and controller on localhost, its clients' listener at the port (0 for any free one). */
    public static KafkaClusterTestKit startBroker(int port) throws Exception {
        TestKitNodes nodes = new TestKitNodes.Builder().setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1)
                .setPerServerProperties(Map.of(0, Map.of("listeners", "EXTERNAL://localhost:" + port + ",CONTROLLER://localhost:0")))
                .build();
        KafkaClusterTestKit broker = new KafkaClusterTestKit.Builder(nodes)
                .setConfigProp("offsets.topic.replication.factor", "1")
                .setConfigProp("group.initial.rebalance.delay.ms", "0")
                .build();
        broker.format();
        broker.startup();
        broker.waitForReadyBrokers();
        return broker;
    }
}
