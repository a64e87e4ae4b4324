/*
 * Callback whose subclasses receive one string result through handleResult.
 */
package app.contact;

public abstract class ResultListener {
    abstract public void handleResult(String result);
}
