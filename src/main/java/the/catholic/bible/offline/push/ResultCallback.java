/*
 * Callback through which RegistrationClient returns the server's response, or null.
 */
package the.catholic.bible.offline.push;

interface ResultCallback {
    void onResult(String result);
}
