// Stand-in for Confluent's TopicRecordNameStrategy, which is not served here: names the registry
// subject of a record after its topic and the record's full name.
package io.confluent.kafka.serializers.subject;

import org.apache.avro.Schema;

public class TopicRecordNameStrategy {

    public String subjectName(String topic, boolean isKey, Schema schema) {
        return topic + "-" + schema.getFullName();
    }
}
