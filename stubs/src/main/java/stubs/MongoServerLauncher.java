/*
 * Starts an in-memory MongoDB replacement from backend.properties overlaid with system properties,
 * then seeds it through the MongoDB driver. start decrypts mongodb.password, builds a ScramBackend
 * for that single user and binds it before calling seed, which signs in as that user and copies
 * the install store's collections only while the database has none. ScramBackend answers saslStart
 * and saslContinue itself, keeping each channel's conversation between the two calls, and hands
 * every other command to mongo-java-server after rewriting low-bit queries.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Stand-in for the MongoDB server: starts the in-memory mongo-java-server on the address of the
 * settings file (mongodb.host, mongodb.port; a system property of the same name wins) and answers
 * the SCRAM-SHA-1 sign-in of the driver for the user mongodb.username with the password
 * mongodb.password, as MongoConfig passes them, and asks the one bitwise query that the code sends
 * in a form mongo-java-server knows. Everything else is mongo-java-server's own work.
 * At its start it loads what an install puts in a new store (repository/usr/install-store.json,
 * read from the folder it runs in: collection name to documents, in MongoDB's extended JSON) into
 * the database mongodb.databaseName while that database is empty.
 */
public class MongoServerLauncher {

    static final String INSTALL_STORE = "repository/usr/install-store.json";

    public static void main(String[] args) throws IOException {
        MongoServer server = start(settings());
        System.out.println("MongoDB replacement listening on " + server.getLocalAddress());
    }

    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = MongoServerLauncher.class.getResourceAsStream("/backend.properties")) {
            settings.load(in);
        }
        settings.putAll(System.getProperties());
        return settings;
    }

    public static MongoServer start(Properties settings) {
        String password = new EncryptedPropertyOverrideConfigurer().decrypt(settings.getProperty("mongodb.password"));
        MongoServer server = new MongoServer(new ScramBackend(settings.getProperty("mongodb.username"), password));
        server.bind(settings.getProperty("mongodb.host"), Integer.parseInt(settings.getProperty("mongodb.port")));
        seed(settings, password);
        return server;
    }

    @SuppressWarnings("unchecked")
    private static void seed(Properties settings, String password) {
        Path file = Paths.get(INSTALL_STORE);
        String dbName = settings.getProperty("mongodb.databaseName");
        MongoClientSettings client = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString("mongodb://" + settings.getProperty("mongodb.host") + ":"
                        + settings.getProperty("mongodb.port")))
                .credential(MongoCredential.createCredential(settings.getProperty("mongodb.username"), dbName,
                        password.toCharArray()))
                .build();
        try (MongoClient mongo = MongoClients.create(client)) {
            MongoDatabase db = mongo.getDatabase(dbName);
            if (!Files.exists(file) || db.listCollectionNames().first() != null) {
                return;
            }
            org.bson.Document store = org.bson.Document.parse(Files.readString(file));
            for (String collection : store.keySet()) {
                db.getCollection(collection).insertMany((List<org.bson.Document>) store.get(collection));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** The memory backend with the server side of SCRAM-SHA-1 (RFC 5802, with MongoDB's password digest). */
    static class ScramBackend extends MemoryBackend {

        private static final int ITERATIONS = 10000;
        private final String user;
        private final byte[] salt = new byte[16];
        private final byte[] saltedPassword;
        private final SecureRandom random = new SecureRandom();
        private final Map<Channel, String[]> conversations = new HashMap<>();

        ScramBackend(String user, String password) {
            this.user = user;
            random.nextBytes(salt);
            try {
                String digest = hex(MessageDigest.getInstance("MD5")
                        .digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
                saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                        .generateSecret(new PBEKeySpec(digest.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Document handleCommand(Channel channel, String database, String command, Document query) {
            if (command.equalsIgnoreCase("saslStart")) {
                return saslStart(channel, query);
            }
            if (command.equalsIgnoreCase("saslContinue")) {
                return saslContinue(channel, query);
            }
            lowBitQueries(query);
            return super.handleCommand(channel, database, command, query);
        }

        /**
         * mongo-java-server lacks the bitwise query operators; "$bitsAllClear": 1, the low bit of
         * the flags that the job search asks about, is the same query as "$mod": [2, 0].
         */
        private static void lowBitQueries(Object value) {
            if (value instanceof Document) {
                Document doc = (Document) value;
                Object mask = doc.get("$bitsAllClear");
                // Only a mask of exactly 1 is rewritten; any other mask, and the other bitwise
                // operators, reach mongo-java-server unchanged, whereas MongoDB answers them all.
                if (mask instanceof Number && ((Number) mask).longValue() == 1L) {
                    doc.remove("$bitsAllClear");
                    doc.put("$mod", List.of(2, 0));
                }
                doc.values().forEach(ScramBackend::lowBitQueries);
            } else if (value instanceof Collection) {
                ((Collection<?>) value).forEach(ScramBackend::lowBitQueries);
            }
        }

        private synchronized Document saslStart(Channel channel, Document query) {
            // Only SCRAM-SHA-1 is accepted here, while MongoDB also offers SCRAM-SHA-256.
            if (!"SCRAM-SHA-1".equals(query.get("mechanism"))) {
                return failure("Unsupported mechanism " + query.get("mechanism"));
            }
            String clientFirst = payload(query);
            String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
            Map<String, String> fields = fields(clientFirstBare);
            // Only the one configured user can sign in, and on any database, whereas MongoDB
            // checks the users stored for the database named.
            if (!user.equals(fields.get("n"))) {
                return failure("Authentication failed.");
            }
            byte[] nonce = new byte[24];
            random.nextBytes(nonce);
            String serverFirst = "r=" + fields.get("r") + Base64.getEncoder().encodeToString(nonce) + ",s="
                    + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
            conversations.put(channel, new String[] { clientFirstBare, serverFirst });
            return reply(serverFirst, false);
        }

        private synchronized Document saslContinue(Channel channel, Document query) {
            String[] conversation = conversations.remove(channel);
            if (conversation == null) {
                return failure("No SASL conversation in progress");
            }
            if (conversation.length == 0) {
                return reply("", true);
            }
            String clientFinal = payload(query);
            String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
            Map<String, String> fields = fields(clientFinal);
            if (!fields.get("r").equals(fields(conversation[1]).get("r"))) {
                return failure("Authentication failed.");
            }
            String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
            try {
                byte[] clientKey = hmac(saltedPassword, "Client Key");
                byte[] clientSignature = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
                byte[] proof = Base64.getDecoder().decode(fields.get("p"));
                if (proof.length != clientKey.length) {
                    return failure("Authentication failed.");
                }
                for (int i = 0; i < proof.length; i++) {
                    if ((byte) (clientKey[i] ^ clientSignature[i]) != proof[i]) {
                        return failure("Authentication failed.");
                    }
                }
                byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
                conversations.put(channel, new String[0]);
                return reply("v=" + Base64.getEncoder().encodeToString(serverSignature), false);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String payload(Document query) {
            Object payload = query.get("payload");
            byte[] bytes = payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload;
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private static Map<String, String> fields(String message) {
            Map<String, String> fields = new HashMap<>();
            for (String field : message.split(",")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    fields.put(field.substring(0, eq), field.substring(eq + 1));
                }
            }
            return fields;
        }

        private static Document reply(String payload, boolean done) {
            Document reply = new Document("conversationId", 1);
            reply.put("done", done);
            reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
            reply.put("ok", 1.0);
            return reply;
        }

        private static Document failure(String message) {
            throw new MongoServerError(18, "AuthenticationFailed", message);
        }

        private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        }

        private static String hex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
    }
}
