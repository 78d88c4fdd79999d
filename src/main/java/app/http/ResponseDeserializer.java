package app.http;

import java.net.MalformedURLException;

public interface ResponseDeserializer {
    Object deserialize(HttpResponse response) throws HttpException, MalformedURLException;
}
