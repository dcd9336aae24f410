// Stand-in for the host network library's Retrofit object. create(Class) gives a Proxy that reads
// the annotations of the API interface (POST, GET, Body, Url, QueryMap, HeaderList) and sends a real
// HTTP request with HttpURLConnection. The system property "stub.server" (e.g.
// http://127.0.0.1:8123), when set, replaces the scheme, host and port of every request.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.google.gson.Gson;

import game.base.Header;
import game.base.Response;
import game.base.ResponseBody;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Retrofit {
    private static final Gson GSON = new Gson();
    private final String baseUrl;

    /**
     * Retrofit itself is built through Retrofit.Builder with converter factories; this stub takes
     * only a base url and decodes every reply with one Gson.
     */
    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        // Each method, even toString or equals, returns a Call here, while Retrofit answers Object
        // methods itself.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> (Call<Object>) () -> execute(method, args));
    }

    private Response<Object> execute(Method method, Object[] args) throws java.io.IOException {
        POST post = method.getAnnotation(POST.class);
        GET get = method.getAnnotation(GET.class);
        String path = post != null ? post.value() : get.value();
        StringBuilder query = new StringBuilder();
        String body = null;
        List<?> headers = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    path = (String) args[i];
                } else if (annotation instanceof Body) {
                    body = GSON.toJson(args[i]);
                } else if (annotation instanceof HeaderList) {
                    headers = (List<?>) args[i];
                } else if (annotation instanceof QueryMap && args[i] != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[i]).entrySet()) {
                        query.append(query.length() == 0 ? '?' : '&')
                                .append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                }
            }
        }
        String server = System.getProperty("stub.server");
        String base = server == null ? baseUrl : server + URI.create(baseUrl).getRawPath();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path + query).openConnection();
        connection.setRequestMethod(post != null ? "POST" : "GET");
        if (headers != null) {
            for (Object header : headers) {
                connection.setRequestProperty(((Header) header).getName(), ((Header) header).getValue());
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            return new Response<>(code, null, new ResponseBody(connection.getErrorStream()));
        }
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        InputStream in = connection.getInputStream();
        if (type == ResponseBody.class) {
            return new Response<>(code, new ResponseBody(in), null);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Response<>(code, GSON.fromJson(reader, type), null);
        }
    }
}
