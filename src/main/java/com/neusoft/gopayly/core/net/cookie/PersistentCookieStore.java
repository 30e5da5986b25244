/*
 * Wraps an in-memory CookieStore taken from a new CookieManager and mirrors it into the cookies
 * preferences. The constructor reloads each saved entry: it takes the URI from the key and parses
 * the value as a Set-Cookie header. Every change rewrites the whole preferences file from memory,
 * while reads go straight to the in-memory store.
 */
package com.neusoft.gopayly.core.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in SharedPreferences: one entry per URI and cookie name, holding the cookie
 * as a Set-Cookie value.
 */
public class PersistentCookieStore implements CookieStore {

    private SharedPreferences prefs;
    private CookieStore store = new CookieManager().getCookieStore();

    public PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Keys have the form uri|name, so the text before the first '|' is the URI.
            URI uri = URI.create(entry.getKey().substring(0, entry.getKey().indexOf('|')));
            // The header prefix lets HttpCookie.parse read the stored value. For example,
            // "sid=abc; Path=/" becomes one cookie named sid with path /.
            for (HttpCookie cookie : HttpCookie.parse("Set-Cookie: " + entry.getValue())) {
                store.add(uri, cookie);
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        save();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = store.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public boolean removeAll() {
        boolean removed = store.removeAll();
        save();
        return removed;
    }

    private void save() {
        // Clearing first means removed cookies also disappear from disk; each save writes the full
        // current set.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (URI uri : store.getURIs()) {
            for (HttpCookie cookie : store.get(uri)) {
                // Only name, value, path and domain are written, so a reload rebuilds each cookie
                // from those fields alone.
                String value = cookie.getName() + "=" + cookie.getValue();
                if (cookie.getPath() != null) {
                    value += "; Path=" + cookie.getPath();
                }
                if (cookie.getDomain() != null) {
                    value += "; Domain=" + cookie.getDomain();
                }
                // For example, cookie sid under some URI is stored under the key made of that URI,
                // '|' and sid.
                editor.putString(uri + "|" + cookie.getName(), value);
            }
        }
        // apply writes to disk asynchronously, so add and remove return before the disk copy is
        // updated.
        editor.apply();
    }
}
