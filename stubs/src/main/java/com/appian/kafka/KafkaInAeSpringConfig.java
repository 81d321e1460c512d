// Stand-in for the host platform's Kafka configuration: the topology of the host's broker (started in-process unless set) and its topic manager.
package com.appian.kafka;

import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.TopicManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KafkaInAeSpringConfig {

    /** Setting: the host's Kafka bootstrap servers; unset, one in-process broker is started per JVM. */
    public static final String BOOTSTRAP_SERVERS_PROPERTY = "kafka.bootstrap.servers";

    /** Setting: the keystore (JKS) of the in-process broker; unset, it has no SSL and SASL_SSL listeners. */
    public static final String KEYSTORE_PROPERTY = "kafka.ssl.keystore.location";
    /** Setting: the password of that keystore and of its key. */
    public static final String KEYSTORE_PASSWORD_PROPERTY = "kafka.ssl.keystore.password";
    /** Setting: a truststore (JKS) by which the SSL listener requires and checks client certificates. */
    public static final String TRUSTSTORE_PROPERTY = "kafka.ssl.truststore.location";
    public static final String TRUSTSTORE_PASSWORD_PROPERTY = "kafka.ssl.truststore.password";
    /** Setting: the PLAIN users of the SASL listeners, as user:password pairs separated by commas. */
    public static final String SASL_USERS_PROPERTY = "kafka.sasl.users";

    private static String inProcessBootstrapServers;
    private static final Map<String, String> LISTENERS = new ConcurrentHashMap<>();

    @Bean
    public KafkaTopology appianTopology() {
        String bootstrapServers = System.getProperty(BOOTSTRAP_SERVERS_PROPERTY);
        return new KafkaTopology(bootstrapServers != null ? bootstrapServers : inProcessBroker());
    }

    @Bean
    public TopicManager topicManager(@Qualifier("appianTopology") KafkaTopology topology) {
        return new TopicManager(topology);
    }

    /**
     * The address of the in-process broker's listener of that security protocol (PLAINTEXT, SASL_PLAINTEXT,
     * SSL, SASL_SSL), null when it has none or no in-process broker has started.
     */
    public static String inProcessListener(String securityProtocol) {
        return LISTENERS.get(securityProtocol);
    }

    /** Starts the in-process KRaft broker on first use and returns its bootstrap servers. */
    private static synchronized String inProcessBroker() {
        if (inProcessBootstrapServers == null) {
            try {
                inProcessBootstrapServers = startBroker();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return inProcessBootstrapServers;
    }

    private static String startBroker() throws IOException {
        int brokerPort = freePort();
        int controllerPort = freePort();
        Path logDir = Files.createTempDirectory("kafka-logs");
        LISTENERS.put("PLAINTEXT", "127.0.0.1:" + brokerPort);
        LISTENERS.put("SASL_PLAINTEXT", "127.0.0.1:" + freePort());
        String keystore = System.getProperty(KEYSTORE_PROPERTY);
        if (keystore != null) {
            LISTENERS.put("SSL", "127.0.0.1:" + freePort());
            LISTENERS.put("SASL_SSL", "127.0.0.1:" + freePort());
        }
        StringBuilder listeners = new StringBuilder("CONTROLLER://127.0.0.1:" + controllerPort);
        StringBuilder protocols = new StringBuilder("CONTROLLER:PLAINTEXT");
        LISTENERS.forEach((protocol, address) -> {
            listeners.append(',').append(protocol).append("://").append(address);
            protocols.append(',').append(protocol).append(':').append(protocol);
        });

        Properties props = new Properties();
        props.setProperty("process.roles", "broker,controller");
        props.setProperty("node.id", "1");
        props.setProperty("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
        props.setProperty("listeners", listeners.toString());
        props.setProperty("listener.security.protocol.map", protocols.toString());
        props.setProperty("controller.listener.names", "CONTROLLER");
        props.setProperty("inter.broker.listener.name", "PLAINTEXT");
        props.setProperty("log.dirs", logDir.toString());
        props.setProperty("offsets.topic.replication.factor", "1");
        props.setProperty("transaction.state.log.replication.factor", "1");
        props.setProperty("transaction.state.log.min.isr", "1");
        props.setProperty("group.initial.rebalance.delay.ms", "0");
        props.setProperty("sasl.enabled.mechanisms", "PLAIN");
        StringBuilder jaas = new StringBuilder("org.apache.kafka.common.security.plain.PlainLoginModule required");
        for (String user : System.getProperty(SASL_USERS_PROPERTY, "admin:admin-secret").split(",")) {
            String[] nameAndPassword = user.trim().split(":", 2);
            jaas.append(" user_").append(nameAndPassword[0]).append("=\"").append(nameAndPassword[1]).append('"');
        }
        props.setProperty("listener.name.sasl_plaintext.plain.sasl.jaas.config", jaas + ";");
        if (keystore != null) {
            props.setProperty("listener.name.sasl_ssl.plain.sasl.jaas.config", jaas + ";");
            props.setProperty("ssl.keystore.location", keystore);
            props.setProperty("ssl.keystore.password", System.getProperty(KEYSTORE_PASSWORD_PROPERTY, ""));
            props.setProperty("ssl.key.password", System.getProperty(KEYSTORE_PASSWORD_PROPERTY, ""));
            String truststore = System.getProperty(TRUSTSTORE_PROPERTY);
            if (truststore != null) {
                props.setProperty("ssl.truststore.location", truststore);
                props.setProperty("ssl.truststore.password", System.getProperty(TRUSTSTORE_PASSWORD_PROPERTY, ""));
                props.setProperty("ssl.client.auth", "required");
            }
        }

        Path configFile = Files.createTempFile("kafka-server", ".properties");
        try (Writer writer = Files.newBufferedWriter(configFile)) {
            props.store(writer, null);
        }
        StorageTool.execute(new String[]{"format", "-t", Uuid.randomUuid().toString(), "-c", configFile.toString()});

        KafkaRaftServer server = new KafkaRaftServer(KafkaConfig.fromProps(props), Time.SYSTEM);
        server.startup();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.shutdown();
            try {
                Utils.delete(logDir.toFile());
                Files.delete(configFile);
            } catch (IOException ignored) {
                // the temp files stay behind
            }
        }));
        return "127.0.0.1:" + brokerPort;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
