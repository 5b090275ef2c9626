/*
 * Starts the program through its class rule and checks that each singleton bean definition of the
 * root context gives a bean, and that the MongoTemplate reaches the database: a ping must answer
 * ok 1.
 */
package com.melrotra.dp.xsb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.bson.Document;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

/** The program comes up against the MongoDB replacement with every built component created. */
public class MainTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void everyBuiltComponentIsCreated() {
        for (String name : program.main().getRootContext().getBeanDefinitionNames()) {
            // Only singletons are fetched, since beans of other scopes would be created anew or
            // need a scope that is not active.
            if (program.main().getRootContext().isSingleton(name)) {
                assertNotNull(name, program.main().getRootContext().getBean(name));
            }
        }
    }

    @Test
    public void mongoConfigSignsInToTheReplacement() {
        MongoTemplate template = program.main().getRootContext().getBean(MongoTemplate.class);
        assertEquals(1.0, template.getDb().runCommand(new Document("ping", 1)).get("ok", Number.class).doubleValue(), 0);
    }
}
