/*
 * Holds an ApiRequest for subclasses; not Serializable, so subclasses lose it when serialized.
 */
package app.model;

import app.request.ApiRequest;

public abstract class SessionHolder {

    private ApiRequest session;

    public ApiRequest getSession() {
        return session;
    }

    public void setSession(ApiRequest session) {
        this.session = session;
    }
}
