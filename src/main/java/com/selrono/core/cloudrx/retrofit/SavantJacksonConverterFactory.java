package com.selrono.core.cloudrx.retrofit;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter that uses Jackson to read and write JSON.
 *
 * <p> This converter respects the Savant JSON api format
 * Calls to API will return json in the following format
 * {
 *      "payload": {
 *
 *      },
 *      "error": {
 *      }
 * }
 *
 * This format will be handled by the converter. If {@code error} is null then {@code payload}
 * that corresponds with the service call {@code T} will be returned as a {@code Observable<T>}
 * So for example
 *
 *          {
 *              "payload": {
 *                  "id": "C0FFEEAA",
 *                  "name": "Living Room",
 *                  "type": "Bathroom"
 *               },
 *              "error": null
 *          }
 *
 * Will return a {@code Observable<Room>}.
 *
 * If {@code error} is present it will be returned in {@code onError()} with the message as well
 * as the error code. The {@code RESTException.Kind} will be set to RESTException.Kind.SAVANT
 * </p>
 */
public class SavantJacksonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using the supplied {@link ObjectMapper} for serialization.
     */
    public static SavantJacksonConverterFactory create(ObjectMapper mapper) {
        return new SavantJacksonConverterFactory(mapper);
    }

    private final ObjectMapper mapper;

    private SavantJacksonConverterFactory(ObjectMapper mapper) {
        this.mapper = Objects.requireNonNull(mapper, "mapper == null");
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        JavaType wrappedType = mapper.getTypeFactory().constructParametricType(SavantResponse.class, javaType);
        ObjectReader reader = mapper.reader(javaType);
        ObjectReader wrappedAdapter = mapper.reader(wrappedType);
        return new SavantJacksonResponseBodyConverter<>(wrappedAdapter, reader);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectWriter writer = mapper.writerWithType(javaType);
        return new SavantJacksonRequestBodyConverter<>(writer);
    }
}
