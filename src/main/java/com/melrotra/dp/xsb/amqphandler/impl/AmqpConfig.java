/*
 * Builds the RabbitMQ wiring from the rabbitmq.* properties and hands it to the queue handler. One
 * connection factory, whose password comes from AmqpPasswordStore, is shared by the admin, the
 * template and every listener bean. The template and the handler both take EXCHANGE, and the
 * Declarables bean creates that topic exchange with a queue and binding per QueueMessageType. The
 * listener beans are prototypes that the handler fetches by name. Each has a fixed queue, except
 * genericqlistener, which has none until the handler sets one.
 */
package com.melrotra.dp.xsb.amqphandler.impl;

import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;
import com.melrotra.dp.xsb.queuemanager.QueueMessage.QueueMessageType;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The RabbitMQ side of the queue manager: the broker connection of the settings (rabbitmq.*), the
 * exchange that AmqpQueueHandler publishes to with the routing key "type.name.identifier", one
 * queue for each message type, named after it, and the listener beans the handler asks for.
 */
@Configuration
public class AmqpConfig {

    /**
     * One constant feeds the declared exchange, the template default and the handler, so all of
     * them name the same exchange.
     */
    static final String EXCHANGE = "backend";

    @Bean
    public AmqpPasswordStore amqpPasswordStore(EncryptedPropertyOverrideConfigurer decryptor,
            @Value("${rabbitmq.password}") String password) {
        // The connection factory reads its password through this store rather than straight from
        // the rabbitmq.password property.
        AmqpPasswordStore store = new AmqpPasswordStore();
        store.setDecryptor(decryptor);
        store.setPassword(password);
        return store;
    }

    @Bean
    public CachingConnectionFactory amqpConnectionFactory(@Value("${rabbitmq.server}") String host,
            @Value("${rabbitmq.port}") int port, @Value("${rabbitmq.user}") String user,
            AmqpPasswordStore passwordStore) {
        CachingConnectionFactory factory = new CachingConnectionFactory(host, port);
        factory.setUsername(user);
        // The password is read once, when the factory bean is created.
        factory.setPassword(passwordStore.getPassword());
        return factory;
    }

    @Bean
    public RabbitAdmin amqpAdmin(ConnectionFactory amqpConnectionFactory) {
        // A RabbitAdmin in the context declares the context's Declarables beans, such as
        // amqpQueues, when the connection is first opened.
        return new RabbitAdmin(amqpConnectionFactory);
    }

    @Bean
    public Declarables amqpQueues() {
        TopicExchange exchange = new TopicExchange(EXCHANGE);
        Declarables declarables = new Declarables(exchange);
        for (QueueMessageType type : QueueMessageType.values()) {
            Queue queue = new Queue(type.name());
            // A '#' matches zero or more words, so the routing key "QUEUE_MSG_LOG.log.1" is
            // matched by the binding "QUEUE_MSG_LOG.#" and lands in the QUEUE_MSG_LOG queue.
            Binding binding = BindingBuilder.bind(queue).to(exchange).with(type.name() + ".#");
            declarables.getDeclarables().add(queue);
            declarables.getDeclarables().add(binding);
        }
        return declarables;
    }

    @Bean
    public RabbitTemplate amqpTemplate(ConnectionFactory amqpConnectionFactory) {
        RabbitTemplate template = new RabbitTemplate(amqpConnectionFactory);
        // With a default exchange set, send(routingKey, message) publishes to EXCHANGE without
        // naming it.
        template.setExchange(EXCHANGE);
        return template;
    }

    @Bean
    public AmqpQueueHandler queueManager(RabbitTemplate amqpTemplate, MessageSource messageSource) {
        AmqpQueueHandler handler = new AmqpQueueHandler();
        handler.setAmqpTemplate(amqpTemplate);
        handler.setLogMessages(messageSource);
        handler.setExchangeName(EXCHANGE);
        return handler;
    }

    @Bean
    @Scope("prototype")
    public AmqpQueueListener queuelistener(ConnectionFactory amqpConnectionFactory) {
        return listener(amqpConnectionFactory, QueueMessageType.QUEUE_MSG_STATUS.name());
    }

    @Bean
    @Scope("prototype")
    public AmqpQueueListener notificationqlistener(ConnectionFactory amqpConnectionFactory) {
        return listener(amqpConnectionFactory, QueueMessageType.QUEUE_MSG_NOTIFICATION.name());
    }

    @Bean
    @Scope("prototype")
    public AmqpQueueListener logqueuelistener(ConnectionFactory amqpConnectionFactory) {
        return listener(amqpConnectionFactory, QueueMessageType.QUEUE_MSG_LOG.name());
    }

    /** The handler sets the queue of a generic listener itself. */
    @Bean
    @Scope("prototype")
    public AmqpQueueListener genericqlistener(ConnectionFactory amqpConnectionFactory) {
        AmqpQueueListener listener = new AmqpQueueListener();
        listener.setConnectionFactory(amqpConnectionFactory);
        return listener;
    }

    /**
     * The queue name must equal a QueueMessageType name, because those are the only queues that
     * amqpQueues declares.
     */
    private static AmqpQueueListener listener(ConnectionFactory connectionFactory, String queue) {
        AmqpQueueListener listener = new AmqpQueueListener();
        listener.setConnectionFactory(connectionFactory);
        listener.setQueueNames(queue);
        return listener;
    }
}
