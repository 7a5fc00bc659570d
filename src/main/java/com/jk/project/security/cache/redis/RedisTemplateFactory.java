/*
 * Holds one process-wide pair of Redis templates built over a single connection factory: a string
 * template and a byte-array template whose key, value, hash and default serializers all pass bytes
 * through unchanged. Callers get the shared object from getInstance and must call
 * setConnectionFactory first; until then both getters return null.
 */
package com.jk.project.security.cache.redis;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class RedisTemplateFactory {

	private static RedisTemplateFactory instance = null;

	protected RedisConnectionFactory connectionFactory = null;

	private StringRedisTemplate stringRedisTemplate = null;

	private RedisTemplate<byte[], byte[]> redisTemplate = null;
        
    private RedisTemplateFactory(){}

    public static RedisTemplateFactory getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (instance == null) {
            synchronized (RedisTemplateFactory.class) {
                if (instance == null) {
                    instance = new RedisTemplateFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds new templates and replaces the previous ones, so references handed out
     * earlier keep pointing at the old templates. afterPropertiesSet is needed because this
     * template is built outside the Spring container, which would otherwise initialize it.
     */
    public void setConnectionFactory(RedisConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
        stringRedisTemplate = new StringRedisTemplate(connectionFactory);
        redisTemplate = new RedisTemplate<>();
        redisTemplate.setKeySerializer(ByteSerializer.Instance);
        redisTemplate.setValueSerializer(ByteSerializer.Instance);
        redisTemplate.setHashKeySerializer(ByteSerializer.Instance);
        redisTemplate.setHashValueSerializer(ByteSerializer.Instance);
        redisTemplate.setDefaultSerializer(ByteSerializer.Instance);

        redisTemplate.setConnectionFactory(connectionFactory);
        redisTemplate.afterPropertiesSet();
    }

    public StringRedisTemplate getStringRedisTemplate() {
        return stringRedisTemplate;
    }

    public RedisTemplate<byte[], byte[]> getRedisTemplate() {
        return redisTemplate;
    }

    /**
     * Identity serializer, so the bytes stored in Redis are exactly the bytes given, and the bytes
     * read back are returned as read.
     */
    public static final class ByteSerializer implements RedisSerializer<byte[]> {

        public static final ByteSerializer Instance = new ByteSerializer();

        @Override
        public byte[] serialize(byte[] bytes) throws SerializationException {
            return bytes;
        }

        @Override
        public byte[] deserialize(byte[] bytes) throws SerializationException {
            return bytes;
        }

    }

}
