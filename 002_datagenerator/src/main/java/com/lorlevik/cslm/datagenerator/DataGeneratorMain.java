package com.lorlevik.cslm.datagenerator;

import com.lorlevik.cslm.datagenerator.sequence.Sequence;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Entry point of the data generator service. Sequences are kept in Redis under their names.
 */
@SpringBootApplication
@EnableSwagger2
public class DataGeneratorMain {

    public static void main(String[] args) {
        SpringApplication.run(DataGeneratorMain.class, args);
    }

    /**
     * Keys are the plain sequence names; values use the template's default JDK serialisation,
     * which the Serializable sequences support.
     */
    @Bean
    public RedisTemplate<String, Sequence> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Sequence> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        return template;
    }
}
