package com.melrotra.dp.xsb.persistence.mongodb;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

/**
 * The password property holds encrypted text and is decrypted only when the client is built. Both
 * beans read the same mongodb.databaseName.
 */
@Configuration
public class MongoConfig {

    @Autowired
    private EncryptedPropertyOverrideConfigurer epoc;
    /*
     * The Mongo DB properties will be injected from the property file into the parameters annotated with "@Value".
     * 1) mongodb.host contains the MongoDB server host
     * 2) mongodb.port contains the MongoDB server port
     * 3) mongodb.username is the MongoDB username.
     * 4) mongodb.password is the encrypted MongoDB password
     * 5) mongodb.databaseName is the MongoDB database name that will be used to get collection like site, folder.
     */

    @Bean
    public MongoClient mongoClient(@Value("${mongodb.host}") String host,
                                   @Value("${mongodb.port}") int port,
                                   @Value("${mongodb.username}") String username,
                                   @Value("${mongodb.password}") String password,
                                   @Value("${mongodb.databaseName}") String dbName) {

        // The credential uses dbName as its authentication database, so the user must be defined
        // in the same database the template works on.
        MongoCredential credential = MongoCredential.createCredential(username, dbName,
                epoc.decrypt(password).toCharArray());
        // SSL is disabled and the cluster list holds exactly one host and port pair.
        MongoClientSettings settings = MongoClientSettings.builder()
                .credential(credential)
                .applyToSslSettings(builder -> builder.enabled(false))
                .applyToClusterSettings(builder -> builder.hosts(Arrays.asList(new ServerAddress(host, port))))
                .build();
        return MongoClients.create(settings);

    }

    /**
     * The template is bound to the configured database, so collection names passed to it resolve
     * there.
     */
    @Bean
    public MongoTemplate mongoTemplate(MongoClient mongoClient,
                                       @Value("${mongodb.databaseName}") String dbName) {
        MongoTemplate template = new MongoTemplate(mongoClient, dbName);
        // Map keys may hold dots (a recovery job's context keys its objects by their URIs): stored with a full-width dot.
        ((MappingMongoConverter) template.getConverter()).setMapKeyDotReplacement("\uff0e");
        return template;
    }
}
