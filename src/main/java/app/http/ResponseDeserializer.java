/*
 * Converts a Fuel Response into a value of type T, which may fail with FuelError or
 * MalformedURLException.
 */
package app.http;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Response;

import java.net.MalformedURLException;

public interface ResponseDeserializer<T> {
    T deserialize(Response response) throws FuelError, MalformedURLException;
}
