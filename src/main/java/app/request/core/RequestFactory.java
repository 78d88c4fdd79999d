package app.request.core;

import app.model.Response2;
import app.request.ApiRequest;
import errors.WrongHashException;

/**
 * Turns the body of a server reply to a request into a Response2, checking its hash with the password.
 */
public interface RequestFactory {
    Response2 build(ApiRequest request, String response, String password) throws WrongHashException;
}
