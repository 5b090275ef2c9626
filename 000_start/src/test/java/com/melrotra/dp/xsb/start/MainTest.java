package com.melrotra.dp.xsb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.ServerSocket;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoServerLauncher;

/** The program comes up against the MongoDB replacement with every built component created. */
public class MainTest {

    private static MongoServer mongo;
    private static Main main;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("mongodb.port", String.valueOf(freePort()));
        System.setProperty("server.port", "0");
        mongo = MongoServerLauncher.start(MongoServerLauncher.settings());
        main = Main.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        main.stop();
        mongo.shutdownNow();
    }

    @Test
    public void everyBuiltComponentIsCreated() {
        for (String name : main.getRootContext().getBeanDefinitionNames()) {
            if (main.getRootContext().isSingleton(name)) {
                assertNotNull(name, main.getRootContext().getBean(name));
            }
        }
    }

    @Test
    public void mongoConfigSignsInToTheReplacement() {
        MongoTemplate template = main.getRootContext().getBean(MongoTemplate.class);
        assertEquals(1.0, template.getDb().runCommand(new Document("ping", 1)).get("ok", Number.class).doubleValue(), 0);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
